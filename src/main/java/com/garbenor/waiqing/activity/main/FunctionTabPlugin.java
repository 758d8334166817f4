package com.garbenor.waiqing.activity.main;

/**
 * The workbench tab, first of MainActivity's tabs.
 */
public class FunctionTabPlugin implements MainActivityTabPlugin{

	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		return new MainTabInfo(FunctionActivity.class, 
				activity.getString(com.garbenor.waiqing_core.R.string.home_common_my_workbench), 
				com.garbenor.waiqing_core.R.drawable.selector_tab_work, 0);
	}
}
