package com.garbenor.waiqing.ui.a.fieldsitem.multiline;

import android.text.Editable;
import android.text.TextWatcher;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 输入的文字作为填写项的值（保留DataContext中的其他内容，如图片）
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
