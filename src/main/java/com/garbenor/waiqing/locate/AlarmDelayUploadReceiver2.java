package com.garbenor.waiqing.locate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.compat.ServiceCompat;
import com.garbenor.waiqing.utils.WUtils;

/**
 * A second alarm behind the state machine's next start: it fires a minute after that start is due
 * and starts the service again, for phones that drop alarms; when the start came in time the
 * service finds nothing to do.
 */
public class AlarmDelayUploadReceiver2 extends BroadcastReceiver{

	public static void setDelayUploadAlarmReceiver2(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 2, new Intent(context, AlarmDelayUploadReceiver2.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		WUtils.setAlarmClock(am, System.currentTimeMillis() + LocateService.getShareDelayLocateTime() + 60 * 1000, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, LocateService.class);
		service.setAction(LocateService.ACTION_LOCATE_START);
		ServiceCompat.startForegroundService(context, service);
	}
}
