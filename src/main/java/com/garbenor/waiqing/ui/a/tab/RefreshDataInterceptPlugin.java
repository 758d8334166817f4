package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.ActivityBasePlugin;

/**
 * May stop a tab loader's refresh: true cancels it.
 */
public interface RefreshDataInterceptPlugin extends ActivityBasePlugin{
	public boolean onInterceptRefreshData(TabLoadActivityPlugin.TabLoader tabLoader);
}
