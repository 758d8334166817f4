/*
 * Treats a text-plus-photo entry as empty when the JSON object stored under the key has blank
 * "text" and a "pic" array that is missing or has no elements.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFillDataEmptyChecker;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicTextFillDataEmptyChecker extends SimpleFillDataEmptyChecker{

	public PicTextFillDataEmptyChecker(String key) {
		super(key);
	}

	@Override
	public boolean onCheckEmpty(Propertys values) {
		JSONObject jo = values.getJSONObject(getKey());
		// Any non-blank text makes the entry non-empty regardless of photos.
		if(TextUtils.isEmpty(jo.optString("text"))){
			JSONArray ja = jo.optJSONArray("pic");
			return ja == null || ja.length() <= 0;
		}
		return false;
	}
}
