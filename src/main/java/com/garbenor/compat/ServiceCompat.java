package com.garbenor.compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceCompat {

	/**
	 * From Android 8 a service started from the background must be a foreground service.
	 */
	public static void startForegroundService(Context context, Intent intent) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
