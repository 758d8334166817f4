/*
 * Clears the adapter whenever the watched text becomes null or empty; the before and after
 * callbacks do nothing.
 */
package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.garbenor.adapter.SetBaseAdapter;

public class ClearAdapterWhenTextEmptyTextWacher implements TextWatcher{

	private SetBaseAdapter<?> mAdapter;
	
	public ClearAdapterWhenTextEmptyTextWacher(SetBaseAdapter<?> adapter){
		mAdapter = adapter;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// TextUtils.isEmpty treats null and zero length alike, so deleting the last character
		// clears the list.
		if(TextUtils.isEmpty(s)){
			mAdapter.clear();
		}
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
	}

}
