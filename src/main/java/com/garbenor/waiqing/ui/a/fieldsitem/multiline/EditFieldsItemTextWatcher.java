package com.garbenor.waiqing.ui.a.fieldsitem.multiline;

import android.text.Editable;
import android.text.TextWatcher;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * The typed text becomes the fill item's value (keeping the DataContext's other content, such as photos)
 */
public class EditFieldsItemTextWatcher implements TextWatcher{
	
	private String mId;
	private FillActivity mActivity;
	
	public EditFieldsItemTextWatcher(String id,FillActivity activity){
		mId = id;
		mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		DataContext dc = mActivity.getDataContext(mId);
		if(dc == null){
			dc = new DataContext(text, text);
		}else{
			dc.id = text;
			dc.showString = text;
		}
		mActivity.setDataContext(mId, dc);
	}
}
