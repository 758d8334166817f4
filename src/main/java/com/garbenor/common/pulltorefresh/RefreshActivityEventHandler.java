package com.garbenor.common.pulltorefresh;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * Refreshes a list when an event succeeds.
 */
public class RefreshActivityEventHandler implements BaseActivity.ActivityEventHandler{

	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	
	public RefreshActivityEventHandler(PullToRefreshPlugin<?> plugin){
		mPullToRefreshPlugin = plugin;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			mPullToRefreshPlugin.startRefresh();
		}
	}
}
