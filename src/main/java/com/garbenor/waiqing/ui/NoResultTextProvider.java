package com.garbenor.waiqing.ui;

import com.garbenor.core.BaseActivity;

/**
 * 列表无数据时显示的文字
 */
public interface NoResultTextProvider {
	public CharSequence onBuildNoResultText(BaseActivity activity);
}
