package com.garbenor.waiqing.function;

import android.app.Activity;
import android.os.Bundle;

/**
 * Picks the screen to open for a launch; activity and bundle may be null when only the class is
 * asked for.
 */
public abstract class ActivityLaunchProvider{
	public abstract Class<?> getLaunchActivity(Activity activity,Bundle bundle);
}
