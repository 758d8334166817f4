/*
 * Stores alarms in per-handler XDB tables and schedules them with AlarmManager. Each scheduled
 * PendingIntent targets AlarmBroadcastReceiver with the action "tableName-id", and cancellation
 * finds it by that same action. When the broadcast arrives, handleAlarmReceiverIntent passes it to
 * the handler registered for the intent's table_name. On user initialisation, stored alarms that
 * are already due are deleted and the rest are rescheduled; on user release, all are cancelled and
 * the due ones deleted. Database work is posted to a background thread.
 */
package com.garbenor.waiqing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmItemManger implements UserReleaseListener,UserInitialListener{
	
	/**
	 * Callback for a fired alarm. The time and id come from the extras set in internalAddAlarm,
	 * defaulting to 0 and null if missing.
	 */
	public interface AlarmReceiverIntentHandler{
		public void onHandleAlarmReceiverIntent(Context context,Intent intent,
				long time,String id);
	}
	
	private static AlarmItemManger instance = new AlarmItemManger();
	
	public static AlarmItemManger getInstance(){
		return instance;
	}
	
	/**
	 * Guarded by its own monitor during registration and during the user initial and release
	 * loops; handleAlarmReceiverIntent reads it without taking the lock.
	 */
	private HashMap<String, AlarmReceiverIntentHandler> mMapTableNameToAlarmHandler =
			new HashMap<String, AlarmItemManger.AlarmReceiverIntentHandler>();
	
	private AlarmItemManger(){
		XApplication.addManager(this);
	}
	
	/**
	 * Handlers should be registered before onUserInitial runs, because only tables in this map are
	 * rescheduled there. A second handler for the same table replaces the first.
	 */
	public void registerAlarmReceiverIntentHandler(String tableName,
			AlarmReceiverIntentHandler handler){
		synchronized (mMapTableNameToAlarmHandler) {
			mMapTableNameToAlarmHandler.put(tableName, handler);
		}
	}

	@Override
	public void onUserInitial(String account, boolean bLogin) {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mMapTableNameToAlarmHandler) {
					for(String tableName : mMapTableNameToAlarmHandler.keySet()){
						List<AlarmItem> listItem = XDB.getInstance().readAll(tableName, null, true);
						for(AlarmItem item : listItem){
							// Items whose time is at or before the corrected system time count as
							// missed and are removed rather than fired late.
							if(item.mAlarmTime <= XApplication.getFixSystemTime()){
								XDB.getInstance().delete(tableName, item.getId());
							}else{
								internalAddAlarm(tableName, item);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onUserRelease(String account) {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				AlarmManager am = (AlarmManager) XApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
				synchronized (mMapTableNameToAlarmHandler) {
					for(String tableName : mMapTableNameToAlarmHandler.keySet()){
						List<AlarmItem> listItem = XDB.getInstance().readAll(tableName, null, true);
						if(listItem != null){
							for(AlarmItem item : listItem){
								// Every alarm is cancelled, but only due ones are deleted. Future
								// alarms stay stored so the next onUserInitial can reschedule
								// them.
								cancelAlarm(am, tableName, item.getId());
								if(item.mAlarmTime <= XApplication.getFixSystemTime()){
									XDB.getInstance().delete(tableName, item.getId());
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Package-private entry point used by AlarmBroadcastReceiver. Intents with an empty
	 * table_name, or for a table with no registered handler, are dropped.
	 */
	void handleAlarmReceiverIntent(Intent intent){
		String tableName = intent.getStringExtra("table_name");
		if(!TextUtils.isEmpty(tableName)){
			AlarmReceiverIntentHandler handler = mMapTableNameToAlarmHandler.get(tableName);
			if(handler != null){
				handler.onHandleAlarmReceiverIntent(XApplication.getApplication(), intent, 
						intent.getLongExtra("time", 0), intent.getStringExtra("id"));
			}
		}
	}
	
	public void addAlarm(final String tableName,final AlarmItem alarmItem,final Runnable runOnUIThread){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// The item is saved before it is scheduled so onUserInitial can reschedule it
				// later; runOnUIThread, if given, is posted after both steps.
				XDB.getInstance().updateOrInsert(tableName, alarmItem);
				internalAddAlarm(tableName, alarmItem);
				if(runOnUIThread != null){
					WQApplication.runOnUIThread(runOnUIThread);
				}
			}
		});
	}
	
	public void removeAlarm(final String tableName,final String id,final Runnable runOnUiThread){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().delete(tableName, id);
				cancelAlarm(tableName, id);
				if(runOnUiThread != null){
					WQApplication.runOnUIThread(runOnUiThread);
				}
			}
		});
	}
	
	public void removeAlarmLike(final String tableName,final String strLike){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// Only the first row matched by the LIKE pattern is removed. strLike is inserted
				// into the quoted SQL text unchanged, so it may contain % wildcards.
				AlarmItem item = (AlarmItem) XDB.getInstance().readItem(tableName, "id like \""+strLike+"\"");
				if(item != null){
					XDB.getInstance().delete(tableName, item.getId());
					cancelAlarm(tableName, item.getId());
				}
			}
		});
	}
	
	public void removeAllAlarmIdStartWith(final String tableName, final String idStartWith){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// Each matching alarm is cancelled before the rows are deleted, because
				// cancellation needs the ids read from them. For example, a prefix of "chat1"
				// matches both "chat1" and "chat12".
				List<AlarmItem> listItem = XDB.getInstance().readAllIdLike(tableName, idStartWith+"%", true);
				for(AlarmItem item : listItem){
					cancelAlarm(tableName, item.getId());
				}
				XDB.getInstance().deleteWhere(tableName, "id like \""+idStartWith+"%\"", true);
			}
		});
	}
	
	private void cancelAlarm(String tableName,String id){
		AlarmManager am = (AlarmManager) XApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		cancelAlarm(am, tableName, id);
	}
	
	private void cancelAlarm(AlarmManager am,String tableName,String id){
		// Rebuilds an intent with the same component and action as internalAddAlarm, and both use
		// request code 0. PendingIntent matching ignores extras, so this finds the scheduled alarm
		// without them.
		Intent intent = new Intent(XApplication.getApplication(), AlarmBroadcastReceiver.class);
		intent.setAction(buildAction(tableName, id));
		PendingIntent pi = PendingIntent.getBroadcast(XApplication.getApplication(), 0, 
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}
	
	private void internalAddAlarm(String tableName,AlarmItem alarmItem){
		final Context context = WQApplication.getApplication();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setAction(buildAction(tableName, alarmItem));
		intent.putExtra("time", alarmItem.mAlarmTime);
		intent.putExtra("table_name", tableName);
		intent.putExtra("id", alarmItem.getId());
		for(Map.Entry<String, String> entry : alarmItem.mExtras.entrySet()){
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		// All alarms share request code 0, so the action string is what keeps each table/id pair a
		// separate PendingIntent. FLAG_UPDATE_CURRENT means rescheduling the same pair replaces
		// its extras, and setting the same PendingIntent replaces its time.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, 
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		WUtils.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, alarmItem.mAlarmTime, pi);
	}
	
	private String buildAction(String tableName,AlarmItem alarmItem){
		return buildAction(tableName, alarmItem.getId());
	}
	
	private String buildAction(String tableName,String id){
		// For example, table "remind" and id "42" give the action "remind-42".
		return tableName+"-"+id;
	}

}
