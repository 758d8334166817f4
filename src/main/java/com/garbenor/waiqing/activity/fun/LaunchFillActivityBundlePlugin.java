package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Adds to the bundle of the fill screen that a detail screen opens to modify its record.
 */
public interface LaunchFillActivityBundlePlugin extends ActivityBasePlugin{
	public void onHandleLaunchFillActivityBundle(Bundle bundle);
}
