package com.garbenor.waiqing.activity.main;

/**
 * A tab of MainActivity: its screen, name and icon; tabs are ordered by mOrder. A single-activity
 * tab opens its screen on its own instead of inside the tab host.
 */
public class MainTabInfo implements Comparable<MainTabInfo>{
	
	public Class<?> mActivityClass;
	public String mTabName;
	public int mTabIcon;
	public int mOrder;
	public boolean mUseSingleActivity;
	
	public MainTabInfo(Class<?> activityClass,String tabName,int tabIcon,int order){
		mActivityClass = activityClass;
		mTabName = tabName;
		mTabIcon = tabIcon;
		mOrder = order;
	}

	@Override
	public int compareTo(MainTabInfo another) {
		return mOrder < another.mOrder ? -1 : (mOrder == another.mOrder ? 0 : 1);
	}
}
