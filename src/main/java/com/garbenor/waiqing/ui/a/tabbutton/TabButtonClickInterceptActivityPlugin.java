package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Intercepts a bottom button click before it is handled; true stops the handling
 */
public interface TabButtonClickInterceptActivityPlugin extends ActivityBasePlugin{
	public boolean onInterceptTabButtonClick(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info);
}
