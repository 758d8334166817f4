package com.garbenor.waiqing.locate;

import android.content.Intent;
import android.content.IntentFilter;

import com.garbenor.core.XApplication;

/**
 * The battery level that goes with each uploaded location.
 */
public class BatteryManager {

	/**
	 * In percent, from the sticky battery broadcast; -1 when it is unknown.
	 */
	public static int getCurrentBatteryLevel(){
		Intent intent = XApplication.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(intent == null){
			return -1;
		}
		int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}
}
