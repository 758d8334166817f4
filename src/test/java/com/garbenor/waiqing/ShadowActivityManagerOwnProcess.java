package com.garbenor.waiqing;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Process;

import com.garbenor.core.XApplication;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric empties its list of running processes when a test ends, while the background work of the screens that
 * closed at its end (ShadowApplicationEnd) may still read it: WebViewActivityPlugin then took the app for another
 * process and ended the JVM. The app's own process runs all along.
 */
@Implements(ActivityManager.class)
public class ShadowActivityManagerOwnProcess extends ShadowActivityManager {
	@Implementation
	@Override
	protected List<RunningAppProcessInfo> getRunningAppProcesses() {
		List<RunningAppProcessInfo> processes = super.getRunningAppProcesses();
		return processes != null ? processes
				: Collections.singletonList(new RunningAppProcessInfo(XApplication.getApplication().getPackageName(), Process.myPid(), null));
	}
}
