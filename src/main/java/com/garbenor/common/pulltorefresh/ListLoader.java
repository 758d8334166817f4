package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;

import java.util.Collection;
import java.util.List;

/**
 * Loads a list page by page into an adapter through one event code: the endless adapter asks
 * for the pages, the first comes with the refresh of a pull-to-refresh list.
 */
public class ListLoader implements XEndlessAdapter.OnLoadMoreListener,
				PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener{

	private String					mEventCode;
	private BaseActivity			mActivity;
	private XEndlessAdapter			mEndlessAdapter;
	private SetBaseAdapter<?>		mAdapter;
	private Creator<Object, Void>	mParamsCreator;
	private PullToRefreshPlugin<?>	mWrapPlugin;
	private PullToRefreshPlugin.PullToRefreshListener mWrapListener;
	private XHttpPagination			mXHttpPagination;
	private boolean					mFirstPageLoading;
	
	public ListLoader(String eventCode, BaseActivity activity, XEndlessAdapter endlessAdapter, SetBaseAdapter<?> adapter){
		mEventCode = eventCode;
		mActivity = activity;
		mEndlessAdapter = endlessAdapter;
		mAdapter = adapter;
		endlessAdapter.setOnLoadMoreListener(this);
	}
	
	/**
	 * Makes the params of each page request.
	 */
	public ListLoader setParamsCreator(Creator<Object, Void> creator){
		mParamsCreator = creator;
		return this;
	}
	
	/**
	 * The first page is loaded with each refresh of the plugin, and now when load is true.
	 */
	public ListLoader setWrapPullToRefresh(PullToRefreshPlugin<?> plugin, boolean load){
		mWrapPlugin = plugin;
		mActivity.registerPlugin(this);
		if(load){
			loadFirstPage(false);
		}
		return this;
	}
	
	private Object createParams(){
		return mParamsCreator == null ? null : mParamsCreator.createObject(null);
	}
	
	private void loadFirstPage(boolean addToRefresh){
		mFirstPageLoading = true;
		Event event = AndroidEventManager.getInstance().pushEventEx(mEventCode, new EventManager.OnEventListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onEventRunEnd(Event event) {
				mFirstPageLoading = false;
				if(event.isSuccess()){
					((SetBaseAdapter)mAdapter).replaceAll((Collection)event.findReturnParam(List.class));
					updatePagination(event);
				}else{
					mEndlessAdapter.setLoadFail();
				}
			}
		}, createParams());
		if(addToRefresh && mWrapPlugin != null){
			mWrapPlugin.addRefreshEvent(event);
		}
	}
	
	private void updatePagination(Event event){
		mXHttpPagination = event.findReturnParam(XHttpPagination.class);
		mEndlessAdapter.endLoad();
		mEndlessAdapter.setHasMore(mXHttpPagination != null && mXHttpPagination.hasMore());
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		if(mFirstPageLoading){ // the first page is on its way: its answer ends this load (asked again, it came twice)
			return;
		}
		AndroidEventManager.getInstance().pushEventEx(mEventCode, new EventManager.OnEventListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					((SetBaseAdapter)mAdapter).addAll((Collection)event.findReturnParam(List.class));
					updatePagination(event);
				}else{
					mEndlessAdapter.endLoad();
					mEndlessAdapter.setLoadFail();
				}
			}
		}, createParams(), mXHttpPagination);
	}

	@Override
	public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin, 
			PullToRefreshPlugin.PullToRefreshListener listener) {
		if(plugin != mWrapPlugin){
			return listener;
		}
		mWrapListener = listener;
		return this;
	}

	@Override
	public void onPullDownToRefresh() {
		// Loaded beside the refresh, not as one of its events: the screen's refresh end is its own
		// event (WorkReportDetailActivity reads its report from it).
		loadFirstPage(false);
		if(mWrapListener != null){
			mWrapListener.onPullDownToRefresh();
			mWrapListener = null;
		}
	}

	@Override
	public void onPullUpToRefresh() {
		if(mWrapListener != null){
			mWrapListener.onPullUpToRefresh();
		}
	}
}
