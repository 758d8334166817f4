package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * 界面中某部分显示或隐藏时通知
 */
public interface VisibleChangePlugin extends ActivityBasePlugin{
	public void onVisibleChanged(Object obj,boolean visible);
}
