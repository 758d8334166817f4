package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

/**
 * 在底部按钮的点击处理之前拦截，返回true则不再处理
 */
public interface TabButtonClickInterceptActivityPlugin extends ActivityBasePlugin{
	public boolean onInterceptTabButtonClick(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info);
}
