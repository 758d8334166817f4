package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told, through the activity's plugins, when a SimpleTabAdapter changes its current tab (and
 * once by initTab).
 */
public interface TabChangePlugin extends ActivityBasePlugin{
	public void onTabChanged(SimpleTabAdapter adapter);
}
