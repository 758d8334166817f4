package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Refreshes the screen after the filters changed
 */
public interface RefreshActivityPlugin extends ActivityBasePlugin{
	public void onRefresh();
}
