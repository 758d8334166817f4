/*
 * Checks the down reminder against wall-clock time instead of elapsed realtime: "rtc_time" is
 * compared with the application's corrected system time.
 */
package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.content.Intent;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;

public class AlarmDakaRTCReceiver extends AlarmDakaReceiver {

	@Override
	protected boolean checkTime(Context context, Intent intent) {
		long rtcTime = intent.getLongExtra("rtc_time", 0);
		if(rtcTime > 0){
			long systemTime = XApplication.getFixSystemTime();
			long diff = systemTime - rtcTime;
			// Accepts from 10 s early to 6 min late. For example, rtcTime 100000 and systemTime
			// 500000 give a diff of 400000, which is above 360000, so the alarm is rejected.
			if(diff < -10000 || diff > 6*60*1000){
				FileLogger.getInstance("daka_alarm").log("alarm down time fail rtc_time:"+rtcTime+" systemTime:"+systemTime);
				return false;
			}
		}
		return true;
	}
	
}
