package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the current activity and lets intercepters see (LaunchIntercepter) or take over
 * (LaunchIntercepter2) each launch that a BaseActivity makes.
 */
public class ActivityLaunchManager {

	private static final ActivityLaunchManager sInstance = new ActivityLaunchManager();

	public static ActivityLaunchManager getInstance() {
		return sInstance;
	}

	public interface LaunchIntercepter {
		public void onInterceptLaunchActivity(Intent intent, Activity activity);
	}

	/**
	 * True takes the launch over: the activity is not started.
	 */
	public interface LaunchIntercepter2 {
		public boolean onInterceptLaunchActivity(Intent intent, Activity launchFrom, int requestCode);
	}

	private final List<LaunchIntercepter> mIntercepters = new ArrayList<LaunchIntercepter>();
	private final List<LaunchIntercepter2> mIntercepters2 = new ArrayList<LaunchIntercepter2>();
	private WeakReference<Activity> mCurrentActivity;

	public Activity getCurrentActivity() {
		return mCurrentActivity == null ? null : mCurrentActivity.get();
	}

	public synchronized void registerLaunchIntercepter(LaunchIntercepter i) {
		if (!mIntercepters.contains(i)) {
			mIntercepters.add(i);
		}
	}

	public synchronized void unregisterLaunchIntercepter(LaunchIntercepter i) {
		mIntercepters.remove(i);
	}

	public synchronized void registerLaunchIntercepter2(LaunchIntercepter2 i) {
		if (!mIntercepters2.contains(i)) {
			mIntercepters2.add(i);
		}
	}

	public synchronized void unregisterLaunchIntercepter2(LaunchIntercepter2 i) {
		mIntercepters2.remove(i);
	}

	void onActivityCreate(Activity activity) {
		mCurrentActivity = new WeakReference<Activity>(activity);
	}

	void onActivityResume(Activity activity) {
		mCurrentActivity = new WeakReference<Activity>(activity);
	}

	void onActivityDestroy(Activity activity) {
		if (getCurrentActivity() == activity) {
			mCurrentActivity = null;
		}
	}

	/**
	 * Tells the intercepters of a launch that does not go through BaseActivity.
	 */
	public boolean onStartActivity(Intent intent, Activity from) {
		return onStartActivity(intent, from, -1);
	}

	/**
	 * True when an intercepter took the launch over.
	 */
	public boolean onStartActivity(Intent intent, Activity from, int requestCode) {
		List<LaunchIntercepter> is;
		List<LaunchIntercepter2> is2;
		synchronized (this) {
			is = new ArrayList<LaunchIntercepter>(mIntercepters);
			is2 = new ArrayList<LaunchIntercepter2>(mIntercepters2);
		}
		// the intercepters take the launches of the app's screens (they read the intent's component)
		if (intent.getComponent() == null) {
			return false;
		}
		for (LaunchIntercepter i : is) {
			i.onInterceptLaunchActivity(intent, from);
		}
		for (LaunchIntercepter2 i : is2) {
			if (i.onInterceptLaunchActivity(intent, from, requestCode)) {
				return true;
			}
		}
		return false;
	}
}
