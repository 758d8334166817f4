package com.garbenor.waiqing.locate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.garbenor.compat.ServiceCompat;

/**
 * The state machine's alarms (LOCATE_START / LOCATE_STOP with the task in "data"): hands the
 * action on to the location service, holding the phone awake until the service has it
 * (wakelockRelease).
 */
public class AlarmDelayUploadReceiver extends BroadcastReceiver{

	private static PowerManager.WakeLock sWakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		acquire(context);
		Intent service = new Intent(context, LocateService.class);
		service.setAction(intent.getAction());
		if(intent.getExtras() != null){
			service.putExtras(intent.getExtras());
		}
		ServiceCompat.startForegroundService(context, service);
	}

	private static synchronized void acquire(Context context){
		if(sWakeLock == null){
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "waiqing:AlarmDelayUpload");
		}
		sWakeLock.acquire(60 * 1000);
	}

	public static synchronized void wakelockRelease(){
		if(sWakeLock != null && sWakeLock.isHeld()){
			sWakeLock.release();
		}
	}
}
