package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

/**
 * A bottom button (without its own click listener) was clicked; true means handled
 */
public interface TabButtonClickActivityPlugin extends ActivityBasePlugin{
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info);
}
