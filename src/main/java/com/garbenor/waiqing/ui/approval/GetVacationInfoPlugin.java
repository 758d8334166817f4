/*
 * Activity plugin that registers a runner for the vacation user-info endpoint after creation and
 * re-requests it without a progress indicator on each resume. When that event ends successfully,
 * it stores annual-leave and overtime-leave figures in shared preferences. The runner is
 * registered in onPostCreate, which comes before onResume pushes the event.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.waiqing.ui.approval.rest.RestFillActivity;

import org.json.JSONObject;

public class GetVacationInfoPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin{

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AndroidEventManager.getInstance().registerEventRunner("/vacation/manage/userInfo", new RestFillActivity.GetRunner("/vacation/manage/userInfo"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the stored figures refresh each time the screen returns.
		mActivity.pushEventNoProgress("/vacation/manage/userInfo");
	}
	
	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode("/vacation/manage/userInfo")){
			if(event.isSuccess()){
				try{
					saveVacationInfo(event.findReturnParam(JSONObject.class));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads "info" and "setting", then "annual_info" and "otleave_info" under "setting". A missing
	 * object fails with an exception that is caught here.
	 */
	public static void saveVacationInfo(JSONObject jobj) {
		try {
			JSONObject info = jobj.optJSONObject("info");
			JSONObject setting = jobj.optJSONObject("setting");
			JSONObject otleave_info = setting.optJSONObject("otleave_info");
			JSONObject annual_info = setting.optJSONObject("annual_info");
			//年假
			int annualHour = annual_info.optInt("hour");
			String annual_leave_valid = info.optString("annual_leave_valid");
			String annual_leave = info.optString("annual_leave");
			String is_annual = setting.optString("is_annual");
			//加班
			int ot_leave = Integer.parseInt(info.optString("ot_leave"));
			int hour = otleave_info.optInt("hour");
			String is_otleave = setting.optString("is_otleave");
			//设置存储数值
			SharedPreferenceDefine.setStringValue("annual_leave_valid",annual_leave_valid);
			SharedPreferenceDefine.setStringValue("annual_leave",annual_leave);
			SharedPreferenceDefine.setStringValue("is_annual",is_annual);
			SharedPreferenceDefine.setIntValue("ot_leave",ot_leave);
			SharedPreferenceDefine.setIntValue("hour",hour);
			SharedPreferenceDefine.setStringValue("is_otleave",is_otleave);
			SharedPreferenceDefine.setIntValue("annualHour", annualHour);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
