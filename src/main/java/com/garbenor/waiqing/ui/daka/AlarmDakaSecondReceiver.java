/*
 * Follow-up for the down reminder. It posts the tip2 notification under NotifyId_Down, with
 * optional vibration and sound, and reopens the prompt with the tip2 message. It schedules nothing
 * further, so this is the last step of a down reminder.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbenor.common.voice.SoundPlayManager;
import com.garbenor.core.WakeLocker;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.main.MainActivity;

public class AlarmDakaSecondReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		long clockTime = intent.getLongExtra("clock_time", 0);
		if(clockTime > 0){
			long realTime = SystemClock.elapsedRealtime();
			// Runs only when "clock_time" passed 0 to 60 s ago. An absent
			// extra skips the check.
			long diff = realTime - clockTime;
			// For example, clockTime 5000 and realTime 70000 give a diff of 65000, which is above
			// 60000, so the receiver returns without doing anything.
			if(diff < 0 || diff > 60*1000){
				return;
			}
		}
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
        Intent i = new Intent(context,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity in a new task and clears any activities
        // above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,  PendingIntent.FLAG_UPDATE_CURRENT); 
        
        Notification n = SystemUtils.getNotification(context.getString(R.string.daka_alarm_tip2), pendingIntent); 
        n.flags = Notification.FLAG_AUTO_CANCEL; 
        if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify())
        	n.defaults = Notification.DEFAULT_VIBRATE;
        // Reusing the first receiver's id replaces that notification instead of stacking a second
        // one.
        nm.notify(DakaUtils.NotifyId_Down, n);
        
        if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
            SoundPlayManager.playSound(R.raw.daka_alarm);
        }
        
        try {
        	// The wake lock covers only the launch, and finally releases it even if launch throws.
        	WakeLocker.acquire(context);
        	AlarmDakaActivity.launch(context, R.string.daka_alarm_dialog_tip2);
        }finally{
	        WakeLocker.release();
        }
	}
	
}
