package com.garbenor.waiqing.ui;

import com.garbenor.core.BaseActivity;

/**
 * The text shown when a list has no items
 */
public interface NoResultTextProvider {
	public CharSequence onBuildNoResultText(BaseActivity activity);
}
