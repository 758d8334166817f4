package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.BaseActivity;

/**
 * Creates the tab strip of a SimpleTabActivity.
 */
public interface TabAdapterCreator {
	public SimpleTabAdapter onCreateTabAdapter(BaseActivity activity);
}
