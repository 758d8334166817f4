package com.garbenor.waiqing;

import android.app.Activity;

/**
 * A module loaded from an APK by PluginManager: for the app (activity null) or for one activity.
 */
public interface XPlugin {
	public void onPluginLoaded(Activity activity);
}
