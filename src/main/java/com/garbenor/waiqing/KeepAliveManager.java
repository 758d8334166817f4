/*
 * Keeps a process-wide singleton. start places a 1x1 non-focusable overlay window at the top-left
 * and registers a receiver for screen, unlock, Wi-Fi and connectivity broadcasts on the
 * application context, and stop removes both. On screen-off the receiver takes a partial wake lock
 * kept in a static field and launches OnePixelActivity in a new task. The other handled events are
 * only written to the "locate" file log. Each piece is created only when its field is null and
 * torn down only when it is set.
 */
package com.garbenor.waiqing;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;

public class KeepAliveManager {

	/**
	 * Created eagerly when the class loads; all state lives in this one instance.
	 */
	private static KeepAliveManager instance = new KeepAliveManager();
	
	public static KeepAliveManager getInstance(){
		return instance;
	}
	
	/**
	 * Non-null only while the overlay is attached; stop uses it to tell whether there is a view to
	 * remove.
	 */
	private View mOnePixelPhoneView;
	private OnePixelReceiver mOnePixelReceiver;
	private final static String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	
	public void start(){
		// Calling start again adds neither a second overlay nor a second receiver, because both
		// are guarded by null checks.
		addPhoneWindow();
		if(mOnePixelReceiver == null){
			mOnePixelReceiver = new OnePixelReceiver();
			
			IntentFilter keepAliveFilter = new IntentFilter();
			keepAliveFilter.addAction(Intent.ACTION_SCREEN_OFF);// 屏幕灭屏广播
			keepAliveFilter.addAction(Intent.ACTION_SCREEN_ON);
			keepAliveFilter.addAction(Intent.ACTION_USER_PRESENT);
			keepAliveFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			keepAliveFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
			keepAliveFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// Registered on the application context rather than an activity, so it stays
			// registered until stop unregisters it.
			XApplication.getApplication().registerReceiver(mOnePixelReceiver, keepAliveFilter);
		}
	}
	
	public void stop(){
		if(mOnePixelPhoneView != null){
			WindowManager windowManager = (WindowManager) XApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
			// Clearing the field afterwards lets a later start attach a fresh overlay.
			windowManager.removeView(mOnePixelPhoneView);
			mOnePixelPhoneView = null;
		}
		if(mOnePixelReceiver != null){
			XApplication.getApplication().unregisterReceiver(mOnePixelReceiver);
			mOnePixelReceiver = null;
		}
	}
	
	/**
	 * If addView throws, the field stays null, so a later start tries again and stop skips the
	 * removal.
	 */
	void addPhoneWindow() {
		if (mOnePixelPhoneView == null) {
			WindowManager windowManager = (WindowManager) XApplication
					.getApplication().getSystemService(Context.WINDOW_SERVICE);
			final LayoutParams params = new LayoutParams();
			View wight = new View(XApplication.getApplication());
			// Grey with alpha 0x22 out of 0xFF, roughly 13% opacity.
			wight.setBackgroundColor(0x22999999);
			params.height = 1;
			params.width = 1;
			params.format = PixelFormat.RGBA_8888;
			params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// TYPE_PHONE makes this a system-level window shown above other apps, not a view
			// inside one activity.
			params.type = LayoutParams.TYPE_PHONE;
			try {
				windowManager.addView(wight, params);
				mOnePixelPhoneView = wight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected static class OnePixelReceiver extends BroadcastReceiver {
		
		/**
		 * Static and shared across receiver instances; it holds the lock from the most recent
		 * wakelockAcquire until wakelockRelease clears it.
		 */
		static WakeLock mWakeLock;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes the partial wake lock before launching, so the CPU keeps running while
			// OnePixelActivity starts.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				FileLogger.getInstance("locate").log("screen_off");
				wakelockAcquire(context);
				launchOnePixelActivity(context);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				FileLogger.getInstance("locate").log("screen_on");
			} else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// Wi-Fi signal, Wi-Fi state and connectivity events are logged only while the
				// screen is off; with the screen on they are ignored.
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					FileLogger.getInstance("locate").log("rssi_changed");
				}
			}else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					FileLogger.getInstance("locate").log("wifi_state_changed");
				}
			}else if (intent.getAction().equals(ACTION_CONNECTIVITY_CHANGE)) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					FileLogger.getInstance("locate").log("connectivity_change");
				}
			}
		}

		/**
		 * Disables the keyguard and holds a brief partial wake lock around startActivity, then
		 * releases the lock and re-enables the keyguard. If any of those steps throws, it starts
		 * the activity anyway.
		 */
		public static void launchOnePixelActivity(Context context) {
			FileLogger.getInstance("locate").log("launchOnePixelActivity");
			Intent intent = new Intent(context, OnePixelActivity.class);
			// Needed because the context comes from a receiver, not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				KeyguardManager keyguardManager = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardLock lock = keyguardManager.newKeyguardLock("unLock");
				lock.disableKeyguard();
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"bright");
				wl.acquire();
				context.startActivity(intent);
				wl.release();
				lock.reenableKeyguard();
			} catch (Exception e) {
				e.printStackTrace();
				context.startActivity(intent);
			}
		}
		
		/**
		 * Catches Throwable so that failing to get the lock does not stop the activity launch that
		 * follows it.
		 */
		@SuppressLint("InvalidWakeLockTag")
		public static void wakelockAcquire(Context context) {
			try {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"alarm_lock");
				mWakeLock.acquire();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Does nothing when no lock is held; clearing the field stops a second call from releasing
		 * the same lock twice.
		 */
		public static void wakelockRelease() {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}
}
