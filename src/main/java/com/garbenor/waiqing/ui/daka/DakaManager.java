/*
 * Keeps punch-reminder alarms in step with the server and user settings. The constructor
 * subscribes to punch and tune-off request events and to config changes. Login, each successful
 * punch or tune-off, and each toggle of the two reminder settings reschedule or cancel alarms
 * through DakaUtils, and user release cancels them all. It also adds an attendance item to report
 * settings, two reminder toggles to notification settings, and opens the check-in records screen
 * for one URL prefix.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class DakaManager implements HttpLoginListener,UserReleaseListener,EventManager.OnEventListener
										,IMConfigManager.ConfigObserver
										,WebUrlOverridePlugin
										,ManageReportSetPlugin
										,FunctionMessageNotifyUIPlugin{
	
	public DakaManager(){
		// Listening starts as soon as an instance exists. Nothing shown here removes these
		// listeners or the config observer.
		AndroidEventManager.getInstance().addEventListener(WQEventCode.HTTP_Daka,this);
		AndroidEventManager.getInstance().addEventListener(WQEventCode.HTTP_TuneOff,this);
		IMConfigManager.getInstance().registerConfigObserver(this);
	}

	@Override
	public void onUserRelease(String userId) {
		DakaUtils.cancelAllDownDakaAlarm();
		DakaUtils.cancelAllUpDakaAlarm();
	}
	
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
	public void onHttpLogined(Event event,JSONObject jsonObject) {
		DakaUtils.setDakaAlarm(jsonObject, true, false);
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
	public void onEventRunEnd(Event event) {
		// After a successful punch or tune-off, both alarm sets are cancelled before new ones are
		// set from the response. Stale reminders therefore do not survive. Only the tune-off path
		// passes true as the third flag. Failed requests leave existing alarms untouched.
		if(event.getEventCode() == WQEventCode.HTTP_Daka){
			if(event.isSuccess()){
				DakaUtils.cancelAllUpDakaAlarm();
				DakaUtils.cancelAllDownDakaAlarm();
				DakaUtils.setDakaAlarm(event.findReturnParam(JSONObject.class), false, false);
			}
		}else if(event.getEventCode() == WQEventCode.HTTP_TuneOff){
			if(event.isSuccess()){
				DakaUtils.cancelAllUpDakaAlarm();
				DakaUtils.cancelAllDownDakaAlarm();
				DakaUtils.setDakaAlarm(event.findReturnParam(JSONObject.class), false, true);
			}
		}
	}

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		activity.registerSetItem("presence",
				FunUtils.getIcon("1"),
				WUtils.getString(R.string.manage_report_daka), true);
	}
	
	@Override
    public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
        // These keys are the same ones onConfigChanged reacts to. Each label joins the
        // punch-direction text with the remind text.
        builder.addInfoItem("push_clockin_up",
                WUtils.getString(R.string.daka_work) + WUtils.getString(R.string.remind))
                .addInfoItem("push_clockin_down",
                        WUtils.getString(R.string.daka_off_work) + WUtils.getString(R.string.remind))
                .setNewSection(true);

    }

	@Override
	public void onConfigChanged(final String key,final String value) {
		// Each toggle affects only its own direction. Turning it on reschedules from the JSON
		// array stored under the same key, and does nothing if that value is empty. Turning it off
		// cancels only that direction's alarms.
		if("push_clockin_up".equals(key)){
			if(IMConfigManager.toBoolean(value)){
				String work_up = SharedPreferenceDefine.getStringValue("push_clockin_up", null);
				if(!TextUtils.isEmpty(work_up)){
					DakaUtils.setDakaAlarmUp(WUtils.safeToJsonArray(work_up));
				}
			}else{
				DakaUtils.cancelAllUpDakaAlarm();
			}
		}else if("push_clockin_down".equals(key)){
			if(IMConfigManager.toBoolean(value)){
				String down = SharedPreferenceDefine.getStringValue("push_clockin_down", null);
				if(!TextUtils.isEmpty(down)){
					DakaUtils.setDakaAlarmDown(WUtils.safeToJsonArray(down));
				}
			}else{
				DakaUtils.cancelAllDownDakaAlarm();
			}
		}
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		// This is a prefix match, so any query after the prefix still opens the screen. Returning
		// false leaves other URLs to the caller.
		if(url.startsWith("xbwq://navigate.native.attendance_detail")){
			SystemUtils.launchActivity(activity, CheckInRecordTabActivity.class);
			return true;
		}
		return false;
	}
	
}
