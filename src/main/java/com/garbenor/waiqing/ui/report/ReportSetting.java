/*
 * Stores report settings fetched from the server on an activity's intent and reads them back.
 * handleSettingSuccess takes a finished settings event and copies each requested type's value from
 * the response's "set" object into a Bundle for ActivityValueTransfer. getSettingValue and
 * isSettingOn then read single keys.
 */
package com.garbenor.waiqing.ui.report;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSetting {
	
	public static final String Type_1 = "1";
	public static final String Type_2 = "2";
	public static final String Type_3 = "3";

	/**
	 * Reads a value stored in the intent's "transfer" bundle by handleSettingSuccess. Returns null
	 * when no settings have been stored yet.
	 */
	public static String getSettingValue(Activity activity,String key){
		Bundle bundle = activity.getIntent().getBundleExtra("transfer");
		if(bundle == null){
			return null;
		}else{
			return bundle.getString(key);
		}
	}
	
	/**
	 * Only the exact string "1" counts as on, so a missing bundle, a missing key or any other
	 * value gives false.
	 */
	public static boolean isSettingOn(Activity activity,String key){
		return "1".equals(getSettingValue(activity, key));
	}
	
	public static void handleSettingSuccess(Event event,Activity activity){
		String types = ((HashMap<String, String>)event.findParam(HashMap.class)).get("type");
		JSONObject jsonObject = event.findReturnParam(JSONObject.class);
		try {
			// A response without a "set" object throws JSONException, which is printed, and the
			// intent's settings are left as they were.
			JSONObject jobj = jsonObject.getJSONObject("set");
			String[] typeArray = types.split(",");
			Bundle bundle = new Bundle();
			for(String type : typeArray){
				// Every requested type becomes a key, even one that "set" lacks; that key then
				// holds whatever safeGetString returns.
				bundle.putString(type, WUtils.safeGetString(jobj, type));
			}
			ActivityValueTransfer.addContinueTransValue(activity.getIntent(), bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
