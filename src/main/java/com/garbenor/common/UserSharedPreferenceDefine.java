package com.garbenor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;

/**
 * Settings of the logged-in user: one shared preference file per user.
 */
public class UserSharedPreferenceDefine {

	private static SharedPreferences getPreferences() {
		return XApplication.getApplication().getSharedPreferences(
				SharedPreferenceDefine.Name + "_" + XApplication.getLoginUserId(), Context.MODE_PRIVATE);
	}
	
	public static boolean getBoolValue(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBoolValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
