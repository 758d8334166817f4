package com.garbenor.core;

import android.os.Looper;

/**
 * The app's event manager: listeners hear ended events on the main thread.
 */
public class AndroidEventManager extends EventManager {

	private static final AndroidEventManager sInstance = new AndroidEventManager();

	public static AndroidEventManager getInstance() {
		return sInstance;
	}

	protected AndroidEventManager() {
	}

	@Override
	protected void deliver(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			XApplication.mainHandler().post(r);
		}
	}
}
