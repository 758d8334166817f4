/*
 * Makes the text for the add or modify action from string resources, formatted with an optional
 * suffix.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.function.FillTextCreator;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class CustomFillTextCreator implements FillTextCreator{
	
	private int mAddId;
	private int mModifyId;
	private String mSufText;
	
	/**
	 * The default uses the fill and modify strings; the single-id form uses one string for both
	 * cases.
	 */
	public CustomFillTextCreator(){
		this(R.string.fill,R.string.modify);
	}

	public CustomFillTextCreator(int id){
		this(id,id);
	}
	
	public CustomFillTextCreator(int addid,int modifyId){
		mAddId = addid;
		mModifyId = modifyId;
	}
	
	public CustomFillTextCreator setSufText(String sufText){
		mSufText = sufText;
		return this;
	}

	@Override
	public CharSequence onCreateFillText(boolean isAdd) {
		// A null suffix becomes "", so the format always receives an argument.
		return WUtils.getString(isAdd ? mAddId : mModifyId,mSufText == null ? "" : mSufText);
	}
}
