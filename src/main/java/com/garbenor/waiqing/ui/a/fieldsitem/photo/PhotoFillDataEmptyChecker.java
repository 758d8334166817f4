package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFillDataEmptyChecker;

import org.json.JSONArray;

/**
 * Empty when the photo array is empty
 */
public class PhotoFillDataEmptyChecker extends SimpleFillDataEmptyChecker{

	public PhotoFillDataEmptyChecker(String key) {
		super(key);
	}

	@Override
	public boolean onCheckEmpty(Propertys values) {
		JSONArray ja = values.getJSONArray(getKey());
		return ja == null || ja.length() <= 0;
	}
}
