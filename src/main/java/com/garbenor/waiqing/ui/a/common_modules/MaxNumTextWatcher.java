/*
 * TextWatcher that caps a numeric field at a BigDecimal maximum, checking the text after every
 * edit.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.text.Editable;
import android.text.TextWatcher;

import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;

public class MaxNumTextWatcher implements TextWatcher {
	
	private BigDecimal mMaxNum;
	
	public MaxNumTextWatcher(BigDecimal maxNum) {
		mMaxNum = maxNum;
	}
	
	public void setMaxNum(BigDecimal max){
		mMaxNum = max;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A null maximum turns off all checks, including decimal validation.
		if(mMaxNum != null){
			WUtils.checkNumberDecimalValid(s);
			// Text that cannot be parsed, such as an empty field, counts as 0. With a maximum of
			// 100, typing 150 replaces the whole text with "100". That replace fires
			// afterTextChanged again, but 100 is not greater than 100, so the second pass stops.
			if(createBigDecimal(s.toString()).compareTo(mMaxNum) > 0){
				s.replace(0, s.length(), mMaxNum.toString());
			}
			WUtils.checkNumberDecimalDigit(s, 2);
		}
	}
	
	private BigDecimal createBigDecimal(String value){
		try{
			return new BigDecimal(value);
		}catch(Exception e){
			e.printStackTrace();
			return new BigDecimal(0);
		}
	}

}
