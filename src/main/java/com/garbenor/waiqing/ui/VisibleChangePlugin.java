package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when a part of the screen shows or hides
 */
public interface VisibleChangePlugin extends ActivityBasePlugin{
	public void onVisibleChanged(Object obj,boolean visible);
}
