package com.garbenor.waiqing.function;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * "Add" or "Modify" followed by the function's name.
 */
public class SimpleAddTextCreator implements FillTextCreator{
	
	private String mFunId;
	
	public SimpleAddTextCreator(String funId){
		mFunId = funId;
	}

	@Override
	public CharSequence onCreateFillText(boolean isAdd) {
		return WUtils.getString(isAdd ? R.string.add : R.string.modify) + FunUtils.getFunName(mFunId);
	}
}
