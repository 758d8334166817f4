package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Decimal input: a leading "." gets a "0" before it, and only one point is kept
 */
public class EditNumberDecimalTextWatcher implements TextWatcher{

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if(text.startsWith(".")){
			s.insert(0, "0");
			return;
		}
		int first = text.indexOf('.');
		if(first >= 0){
			int second = text.indexOf('.', first + 1);
			if(second >= 0){
				s.delete(second, second + 1);
			}
		}
	}
}
