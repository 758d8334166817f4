package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.TextUtils;

import com.garbenor.waiqing.Propertys;

/**
 * Empty when the value under the key is empty
 */
public class SimpleFillDataEmptyChecker implements FillDataEmptyChecker{
	
	private String mKey;
	
	public SimpleFillDataEmptyChecker(String key){
		mKey = key;
	}
	
	public String getKey(){
		return mKey;
	}

	@Override
	public boolean onCheckEmpty(Propertys values) {
		return TextUtils.isEmpty(values.getStringValue(mKey));
	}
}
