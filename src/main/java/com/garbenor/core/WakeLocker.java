package com.garbenor.core;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock between acquire and release.
 */
public class WakeLocker {

	private static PowerManager.WakeLock sWakeLock;

	public static synchronized void acquire(Context context) {
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "xapp:WakeLock");
		sWakeLock.acquire(60 * 1000);
	}

	public static synchronized void release() {
		if (sWakeLock != null) {
			if (sWakeLock.isHeld()) {
				sWakeLock.release();
			}
			sWakeLock = null;
		}
	}
}
