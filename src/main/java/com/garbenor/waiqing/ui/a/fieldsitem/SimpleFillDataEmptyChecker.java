package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.TextUtils;

import com.garbenor.waiqing.Propertys;

/**
 * key对应的值为空即为空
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
