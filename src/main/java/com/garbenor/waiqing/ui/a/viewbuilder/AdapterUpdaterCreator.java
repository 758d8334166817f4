package com.garbenor.waiqing.ui.a.viewbuilder;

import com.garbenor.core.BaseActivity;

/**
 * Lets a list screen's rows get a different AdapterUpdater (null keeps the default).
 */
public interface AdapterUpdaterCreator<Item,Adapter> {
	public AdapterUpdater<Item, Adapter> onCreateAdapterUpdater(BaseActivity activity);
}
