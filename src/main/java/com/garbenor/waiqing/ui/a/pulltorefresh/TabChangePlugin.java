package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when the tab of a configured list screen changes (and once for the first tab).
 */
public interface TabChangePlugin extends ActivityBasePlugin{
	public void onTabChanged(Tab tabNew);
}
