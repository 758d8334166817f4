package com.garbenor.waiqing.activity.main;

import com.garbenor.core.module.AppBaseListener;

/**
 * Gives MainActivity a tab; null gives none.
 */
public interface MainActivityTabPlugin extends AppBaseListener{
	public MainTabInfo onLoadTab(MainActivity activity);
}
