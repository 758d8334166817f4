package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.Event;

import java.util.Collection;

/**
 * Fills a second adapter from the same list request: the return param at the given index (a
 * collection) replaces its items on refresh and is appended on loading more.
 */
public class SimpleSetAdapterPullToRefreshStatusListener implements PullToRefreshPlugin.PullToRefeshStatusListener{

	private SetBaseAdapter mAdapter;
	private int mReturnParamIndex;

	public SimpleSetAdapterPullToRefreshStatusListener(SetBaseAdapter<?> adapter,int returnParamIndex){
		mAdapter = adapter;
		mReturnParamIndex = returnParamIndex;
	}

	private Collection<?> getItems(Event event){
		if(!event.isSuccess()){
			return null;
		}
		Object[] params = event.getReturnParams();
		if(params == null || params.length <= mReturnParamIndex){
			return null;
		}
		Object o = params[mReturnParamIndex];
		return o instanceof Collection ? (Collection<?>)o : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOneRefreshEventEnd(Event event) {
		if(event.isSuccess()){
			Collection<?> items = getItems(event);
			if(items == null){
				mAdapter.clear();
			}else{
				mAdapter.replaceAll(items);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		Collection<?> items = getItems(event);
		if(items != null){
			mAdapter.addAll(items);
		}
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
		onBottomLoadEventEnd(event);
	}
}
