/*
 * Forwards every ViewPager page-change callback, with its arguments unchanged, to each
 * OnPageChangePlugin that the activity's getPlugins returns at the time of the callback.
 */
package com.garbenor.waiqing.ui.a.pager;

import android.support.v4.view.ViewPager;

import com.garbenor.core.BaseActivity;

public class OnPageChangeListenerWrapper implements ViewPager.OnPageChangeListener{
	
	/**
	 * Queried again on each callback, because the wrapper keeps no plugin list of its own, so
	 * plugins registered later still receive later events.
	 */
	private BaseActivity mActivity;
	
	public OnPageChangeListenerWrapper(BaseActivity activity){
		this.mActivity = activity;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		for(OnPageChangePlugin plugin:mActivity.getPlugins(OnPageChangePlugin.class)){
			plugin.onPageScrolled(arg0, arg1, arg2);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		for(OnPageChangePlugin plugin:mActivity.getPlugins(OnPageChangePlugin.class)){
			plugin.onPageSelected(arg0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		for(OnPageChangePlugin plugin:mActivity.getPlugins(OnPageChangePlugin.class)){
			plugin.onPageScrollStateChanged(arg0);
		}
	}

}
