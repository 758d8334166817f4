package com.garbenor.waiqing.locate;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

/**
 * Writes the phone's state to the "locate" file log.
 */
class LocateLogger {

	static void logPhone(){
		Context c = XApplication.getApplication();
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		FileLogger.getInstance("locate").log("phone:" + SystemUtils.getPhoneModel() + " sdk:" + Build.VERSION.SDK_INT
				+ " power:" + BatteryManager.getCurrentBatteryLevel() + " screen:" + (pm != null && pm.isInteractive())
				+ " gps:" + SystemUtils.isGPSEnable(c) + " net:" + SystemUtils.isNetworkAvailable(c)
				+ " wifi:" + SystemUtils.isWifi(c) + " airplane:" + SystemUtils.isAirplaneOn(c));
	}
}
