package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * 筛选条件变化后刷新界面
 */
public interface RefreshActivityPlugin extends ActivityBasePlugin{
	public void onRefresh();
}
