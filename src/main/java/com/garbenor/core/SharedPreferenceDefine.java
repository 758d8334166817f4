package com.garbenor.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one shared preference file.
 */
public class SharedPreferenceDefine {

	public static final String Name = "xsettings";

	private static SharedPreferences getPreferences() {
		return XApplication.getApplication().getSharedPreferences(Name, Context.MODE_PRIVATE);
	}

	public static String getStringValue(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setStringValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBooleanValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolValue(String key, boolean defValue) {
		return getBooleanValue(key, defValue);
	}

	public static void setBoolValue(String key, boolean value) {
		setBooleanValue(key, value);
	}

	public static int getIntValue(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void setIntValue(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static long getLongValue(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void setLongValue(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}
}
