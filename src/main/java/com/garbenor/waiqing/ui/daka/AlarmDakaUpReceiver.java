/*
 * Handles the up reminder alarm. When checkTime accepts the firing time, it posts the NotifyId_Up
 * notification with optional vibration and sound. It then re-registers the next up alarm from
 * "next_times", shows the prompt, and schedules AlarmDakaUpSecondReceiver four minutes later on
 * elapsed realtime. Subclasses change only checkTime, as the RTC variant does.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbenor.common.voice.SoundPlayManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.WakeLocker;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONArray;

public class AlarmDakaUpReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(checkTime(context, intent)){
			FileLogger.getInstance("daka_alarm").log("alarm up checkSuccess");
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
	        // The tap target comes from SystemUtils.createSingleTaskIntent, unlike the down
	        // receiver's explicit flags.
	        Intent i = SystemUtils.createSingleTaskIntent(context, MainActivity.class);
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,  PendingIntent.FLAG_UPDATE_CURRENT); 
	        
	        Notification n = SystemUtils.getNotification(context.getString(R.string.daka_alarm_tip1), pendingIntent); 
	        // Plain assignment replaces any flags set by getNotification, and auto-cancel removes
	        // the notification when it is tapped.
	        n.flags = Notification.FLAG_AUTO_CANCEL; 
	        if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify())
	        	n.defaults = Notification.DEFAULT_VIBRATE;
	        nm.notify(DakaUtils.NotifyId_Up, n);
	        
	        if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
	            SoundPlayManager.playSound(R.raw.daka_alarm);
	        }
	        
	        JSONArray jaToday = WUtils.safeToJsonArray(intent.getStringExtra("next_times"));
	        
	        // The current up alarm is cancelled before the next one is set, so the new
	        // registration replaces it.
	        DakaUtils.cancelUpDakaAlarm();
	        //再注册下一次的alarm
	        DakaUtils.setDakaAlarmUp(jaToday);
	        
	        try {
	        	// The wake lock is held only while the prompt launches, and finally releases it
	        	// even if launch throws.
	        	WakeLocker.acquire(context);
	        	AlarmDakaActivity.launch(context, R.string.daka_alarm_dialog_tip1);
	        }finally{
		        WakeLocker.release();
	        }
	        
	        // This intent carries no "clock_time" extra, so the follow-up receiver always skips
	        // its age check.
	        i = new Intent(context,AlarmDakaUpSecondReceiver.class);
	        PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, 
	        		i, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // The delay counts from elapsed realtime with a wakeup type, so changes to the wall
	        // clock do not shift it. Request code 0 with FLAG_UPDATE_CURRENT reuses the same
	        // PendingIntent.
	        WUtils.setExactAndAllowWhileIdle(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, 
	        		SystemClock.elapsedRealtime() + 4*60*1000L, pi2);
		}
	}
	
	/**
	 * Accepts when "clock_time" is absent or zero, or when elapsed realtime is between 10 s before
	 * and 5 min after it. For example, clockTime 2000000 and realTime 2250000 give a diff of
	 * 250000, which is within 300000, so the alarm is accepted.
	 */
	protected boolean checkTime(Context context,Intent intent){
		long clockTime = intent.getLongExtra("clock_time", 0);
		if(clockTime > 0){
			long realTime = SystemClock.elapsedRealtime();
			long diff = realTime - clockTime;
			if(diff < -10000 || diff > 5*60*1000){
				FileLogger.getInstance("daka_alarm").log("alarm up time fail clock_time:"+clockTime+" realTime:"+realTime);
				return false;
			}
		}
		return true;
	}
	
}
