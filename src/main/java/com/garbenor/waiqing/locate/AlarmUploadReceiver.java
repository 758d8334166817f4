package com.garbenor.waiqing.locate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.garbenor.compat.ServiceCompat;

/**
 * The alarm of the day's start time and the repeating keep-alive alarm: starts the location
 * service, holding the phone awake until the service has the start (wakelockRelease).
 */
public class AlarmUploadReceiver extends BroadcastReceiver{

	private static PowerManager.WakeLock sWakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		acquire(context);
		ServiceCompat.startForegroundService(context, new Intent(context, LocateService.class));
	}

	private static synchronized void acquire(Context context){
		if(sWakeLock == null){
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "waiqing:AlarmUpload");
		}
		sWakeLock.acquire(60 * 1000);
	}

	public static synchronized void wakelockRelease(){
		if(sWakeLock != null && sWakeLock.isHeld()){
			sWakeLock.release();
		}
	}
}
