/*
 * Page-change callbacks that an activity plugin implements to receive the ViewPager events relayed
 * by OnPageChangeListenerWrapper.
 */
package com.garbenor.waiqing.ui.a.pager;

import com.garbenor.core.ActivityBasePlugin;

public interface OnPageChangePlugin extends ActivityBasePlugin{

	public void onPageScrolled(int arg0, float arg1, int arg2);

	public void onPageSelected(int arg0);

	public void onPageScrollStateChanged(int arg0);

}
