package com.garbenor.waiqing;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

/**
 * Settings of the logged-in user, kept in a preference file of that user so another account on the
 * same phone starts from its own values.
 */
public class WQUserSharedPreferenceDefine {
	
	private static SharedPreferences getPreferences(){
		return XApplication.getApplication().getSharedPreferences(
				"xsettings_" + IMKernel.getLocalUser(), Context.MODE_PRIVATE);
	}
	
	public static String getStringValue(String key,String defValue){
		return getPreferences().getString(key, defValue);
	}
	
	public static void setStringValue(String key,String value){
		getPreferences().edit().putString(key, value).commit();
	}
	
	public static boolean getBoolValue(String key,boolean defValue){
		return getPreferences().getBoolean(key, defValue);
	}
	
	public static void setBoolValue(String key,boolean value){
		getPreferences().edit().putBoolean(key, value).commit();
	}
	
	public static long getLongValue(String key,long defValue){
		return getPreferences().getLong(key, defValue);
	}
	
	public static void setLongValue(String key,long value){
		getPreferences().edit().putLong(key, value).commit();
	}
}
