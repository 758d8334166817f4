package com.garbenor.common;

import com.garbenor.core.BaseActivity;

/**
 * An activity without title or content, for plugins that only show dialogs.
 */
public class TransparentActivity extends BaseActivity{

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mSetContentView = false;
	}
}
