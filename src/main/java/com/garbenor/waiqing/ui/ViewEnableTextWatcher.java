/*
 * Keeps a view disabled while the watched text is empty or only whitespace, and enables it once
 * any non-blank character is present.
 */
package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.garbenor.waiqing.utils.WUtils;

public class ViewEnableTextWatcher implements TextWatcher{
	
	private View mView;
	
	public ViewEnableTextWatcher(View v){
		mView = v;
		// The view starts disabled whatever text the field already holds, and stays that way until
		// the first text change.
		WUtils.setViewEnable(mView, false);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming means input such as "  " still counts as empty.
		String str = String.valueOf(s).trim();
		WUtils.setViewEnable(mView, !TextUtils.isEmpty(str));
	}

}
