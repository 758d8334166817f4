package com.garbenor.common;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;

/**
 * Shows or hides a list's no-result view whenever the adapter's items change.
 */
public class CheckNoResultItemObserver implements SetBaseAdapter.ItemObserver{

	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	
	public CheckNoResultItemObserver(PullToRefreshPlugin<?> plugin){
		mPullToRefreshPlugin = plugin;
	}
	
	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mPullToRefreshPlugin.checkNoResult();
	}
}
