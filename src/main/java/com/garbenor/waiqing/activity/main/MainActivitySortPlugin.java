package com.garbenor.waiqing.activity.main;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

/**
 * Orders the tabs of MainActivity in place of their own order.
 */
public interface MainActivitySortPlugin extends AppBaseListener{
	public void onSortMainTab(List<MainTabInfo> tabs);
}
