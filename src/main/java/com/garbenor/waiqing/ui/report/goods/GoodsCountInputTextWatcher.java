package com.garbenor.waiqing.ui.report.goods;

import android.text.Editable;
import android.text.TextWatcher;

import com.garbenor.waiqing.utils.WUtils;

public class GoodsCountInputTextWatcher implements TextWatcher{
	
	private int mMaxCount;
	private int mMaxCountLength;
	public GoodsCountInputTextWatcher(int maxCount) {
		mMaxCount = maxCount;
		// This is the digit count of the limit, for example 3 for 100. It is used to cut excess
		// integer digits.
		mMaxCountLength = String.valueOf(maxCount).length();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			WUtils.checkNumberDecimalValid(s);
			// Allows at most two decimal places.
			WUtils.checkNumberDecimalDigit(s, 2);
			String text = s.toString();
			double d = Double.parseDouble(text);
			if(d > mMaxCount){
				int end = text.indexOf(".");
				if(end < 0){
					end = s.length();
				}
				// Cuts integer digits beyond the limit's length and keeps the decimal part; with as
				// many integer digits as the limit, the text becomes the limit. With max 99, "150"
				// becomes "15"; with max 100, "150" becomes "100". The replace runs this watcher again.
				if(end > mMaxCountLength){
					s.replace(mMaxCountLength, end, "");
				}else{
					s.replace(0, s.length(), String.valueOf(mMaxCount));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
