/*
 * Shows an activity over the lock screen and removes it as soon as the screen turns on, the user
 * touches it, or it resumes with the screen already on. On creation it releases the wake lock held
 * by KeepAliveManager.OnePixelReceiver, registers a screen-on receiver and schedules an exact
 * alarm that relaunches this same activity. onDestroy unregisters the receiver and cancels that
 * alarm, so both live only as long as the activity.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.garbenor.core.FileLogger;
import com.garbenor.waiqing.utils.WUtils;

public class OnePixelActivity extends Activity{
	
	AlarmManager mAlarmManager;
	PendingIntent mPendingIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeepAliveManager.OnePixelReceiver.wakelockRelease();
		FileLogger.getInstance("locate").log("OnePixelActivityCreated");
		// Lets the window appear on top of the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		IntentFilter down = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mScreenOnReceiver, down);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this,OnePixelActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A fixed request code with UPDATE_CURRENT keeps a single pending intent, so the cancel
		// calls elsewhere match the alarm set here.
		mPendingIntent = PendingIntent.getActivity(this, 100, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// relaunch after 3 minutes
		WUtils.setExactAndAllowWhileIdle(mAlarmManager, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 180000L, mPendingIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FileLogger.getInstance("locate").log("OnePixelActivityResumed");
		// Opened while the screen is already on, so there is no locked state to cover; close at
		// once.
		if(((PowerManager)getSystemService(POWER_SERVICE)).isScreenOn()){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileLogger.getInstance("locate").log("OnePixelActivityDestroyed");
		unregisterReceiver(mScreenOnReceiver);
		mAlarmManager.cancel(mPendingIntent);
	}
	
	BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancels the pending relaunch before finishing; onDestroy cancels it again, which has
			// no further effect.
			mAlarmManager.cancel(mPendingIntent);
			finish();
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down finishes the activity; the event is still passed on to normal
		// dispatch.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
