/*
 * Checks the up reminder against wall-clock time: "rtc_time" is compared with the application's
 * corrected system time instead of elapsed realtime.
 */
package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.content.Intent;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;

public class AlarmDakaUpRTCReceiver extends AlarmDakaUpReceiver {
	
	@Override
	protected boolean checkTime(Context context, Intent intent) {
		long rtcTime = intent.getLongExtra("rtc_time", 0);
		if(rtcTime > 0){
			long systemTime = XApplication.getFixSystemTime();
			long diff = systemTime - rtcTime;
			// Accepts from 10 s early to 5 min late. For example, a diff of 310000 exceeds 300000,
			// so the alarm is rejected.
			if(diff < -10000 || diff > 5*60*1000){
				FileLogger.getInstance("daka_alarm").log("alarm up time fail rtc_time:"+rtcTime+" systemTime:"+systemTime);
				return false;
			}
		}
		return true;
	}

}
