package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * After a successful add: the returned item is put at the top of the list; when the reply has no
 * item, the whole list is reloaded (a reload still running is dropped for a new one).
 */
public class AddOrRefreshActivityEventHandler<T> implements BaseActivity.ActivityEventHandler{

	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	private SetBaseAdapter<T> mAdapter;
	private Class<T> mItemClass;

	public AddOrRefreshActivityEventHandler(PullToRefreshPlugin<?> plugin,SetBaseAdapter<T> adapter,Class<T> itemClass){
		mPullToRefreshPlugin = plugin;
		mAdapter = adapter;
		mItemClass = itemClass;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			T item = mItemClass == null ? null : event.findReturnParam(mItemClass);
			if(item != null && mAdapter != null){
				if(mAdapter.contains(item)){
					mAdapter.updateItem(item);
				}else{
					mAdapter.addItem(0, item);
				}
				if(mPullToRefreshPlugin != null){
					mPullToRefreshPlugin.checkNoResult();
				}
			}else if(mPullToRefreshPlugin != null){
				mPullToRefreshPlugin.cancelRefresh();
				mPullToRefreshPlugin.startRefresh();
			}
		}
	}
}
