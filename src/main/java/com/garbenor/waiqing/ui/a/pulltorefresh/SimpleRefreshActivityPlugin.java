package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;

/**
 * Reloads the list when the screen is asked to refresh (e.g. a filter or the time changed).
 */
public class SimpleRefreshActivityPlugin extends ActivityPlugin<BaseActivity> implements RefreshActivityPlugin{

	private PullToRefreshPlugin<?> mPullToRefreshPlugin;

	public SimpleRefreshActivityPlugin(PullToRefreshPlugin<?> plugin){
		mPullToRefreshPlugin = plugin;
	}

	@Override
	public void onRefresh() {
		if(mPullToRefreshPlugin != null){
			mPullToRefreshPlugin.startRefresh();
		}
	}
}
