package com.garbenor.waiqing.ui.offline;

import android.app.Activity;

import com.garbenor.waiqing.function.FunIdBasePlugin;
import com.garbenor.waiqing.function.FunctionInfo;

/**
 * Lets a function open its own screen when it is launched from the offline function list.
 */
public interface OfflineActivityLaunchPlugin extends FunIdBasePlugin{
	/**
	 * True when this plugin opened a screen, and the default launch is skipped.
	 */
	public boolean onInterceptLaunchOfflineActivity(Activity activity, FunctionInfo fi);
}
