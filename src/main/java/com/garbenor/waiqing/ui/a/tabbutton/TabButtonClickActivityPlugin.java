package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

/**
 * 底部按钮（没有单独点击监听时）被点击，返回true表示已处理
 */
public interface TabButtonClickActivityPlugin extends ActivityBasePlugin{
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info);
}
