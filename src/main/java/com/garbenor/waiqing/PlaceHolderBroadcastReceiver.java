/*
 * Dispatches each broadcast to a handler registered for its action in a static map. setAlarm
 * schedules an exact wake-up broadcast to this receiver after a delay. The map lives for the whole
 * process, and registrations must be made before matching broadcasts arrive.
 */
package com.garbenor.waiqing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class PlaceHolderBroadcastReceiver extends BroadcastReceiver{
	
	private static HashMap<String, PlaceHolderReceiverHandler> mapActionToReceiverHandler;
	
	/**
	 * Registering an action again replaces its earlier handler.
	 */
	public static void registerPlaceHolderReceiverHandler(String action,PlaceHolderReceiverHandler handler){
		if(mapActionToReceiverHandler == null){
			mapActionToReceiverHandler = new HashMap<String, PlaceHolderBroadcastReceiver.PlaceHolderReceiverHandler>();
		}
		mapActionToReceiverHandler.put(action, handler);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts with no action, or with no handler for it, are dropped; the handler's boolean
		// result is ignored.
		if(!TextUtils.isEmpty(action)){
			PlaceHolderReceiverHandler handler = mapActionToReceiverHandler.get(action);
			if(handler != null){
				handler.onHandleReceiver(context, intent);
			}
		}
	}
	
	/**
	 * The delay is in milliseconds on the elapsed-realtime clock, so wall-clock changes do not
	 * move it; a delay of 60000 fires one minute later, waking the device if needed.
	 */
	static void setAlarm(Context ctx,long delay){
		Intent i = new Intent(ctx,PlaceHolderBroadcastReceiver.class);
		AlarmManager amgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with UPDATE_CURRENT means a new call replaces a pending alarm instead of
		// adding a second one.
		WUtils.setExactAndAllowWhileIdle(amgr, AlarmManager.ELAPSED_REALTIME_WAKEUP, 
				SystemClock.elapsedRealtime() + delay, 
				PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	public interface PlaceHolderReceiverHandler{
		public boolean onHandleReceiver(Context context, Intent intent);
	}
	
}
