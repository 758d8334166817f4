package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A tab loader that loads its items with a list event (e.g. a SimpleGetListRunner): the params
 * come from the added HttpParamActivityPlugins, the first collection returned fills the tab, and a
 * returned pagination enables loading more.
 */
public class SimpleEventTabLoader<T> extends TabLoadActivityPlugin.TabLoader implements BaseActivity.ActivityEventHandler{

	private String mEventCode;
	private List<HttpParamActivityPlugin> mHttpValuePlugins = new ArrayList<HttpParamActivityPlugin>();
	private Event mRefreshEvent;
	private Event mLoadMoreEvent;
	private boolean mRegistered;

	/**
	 * The tab id is the event code.
	 */
	public SimpleEventTabLoader(String eventCode) {
		this(eventCode, eventCode);
	}

	public SimpleEventTabLoader(String tabId,String eventCode) {
		super(tabId);
		mEventCode = eventCode;
	}

	public SimpleEventTabLoader<T> addHttpValuePlugin(HttpParamActivityPlugin plugin){
		mHttpValuePlugins.add(plugin);
		return this;
	}

	public String getEventCode(){
		return mEventCode;
	}

	protected HashMap<String, String> buildHttpValues(){
		HashMap<String, String> values = new HashMap<String, String>();
		for(HttpParamActivityPlugin p : mHttpValuePlugins){
			p.onAddHttpParam(values);
		}
		return values;
	}

	private void register(){
		if(!mRegistered){
			mRegistered = true;
			getActivity().registerActivityEventHandler(mEventCode, this);
		}
	}

	@Override
	protected void onTabAttached() {
		super.onTabAttached();
		register();
	}

	@Override
	protected void onRefreshData() {
		register();
		mLoadMoreEvent = null;
		mRefreshEvent = getActivity().pushEventNoProgress(mEventCode, buildHttpValues(), this);
	}

	@Override
	public void onLoadMoreData() {
		register();
		XHttpPagination p = getHttpPagination();
		if(p == null){
			getEndlessAdapter().endLoad();
			getEndlessAdapter().hideBottomView();
			return;
		}
		mLoadMoreEvent = getActivity().pushEventNoProgress(mEventCode, buildHttpValues(), p, this);
	}

	private boolean isMine(Event event,Event sent){
		if(sent != null && event == sent){
			return true;
		}
		Object[] params = event.getParams();
		Object[] sentParams = sent == null ? null : sent.getParams();
		if(params != null && sentParams != null && params.length == sentParams.length){
			boolean hasThis = false;
			for(int i = 0; i < params.length; i++){
				if(params[i] != sentParams[i]){
					return false;
				}
				if(params[i] == this){
					hasThis = true;
				}
			}
			return hasThis;
		}
		return false;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		boolean refresh = mRefreshEvent != null && isMine(event, mRefreshEvent);
		boolean more = !refresh && mLoadMoreEvent != null && isMine(event, mLoadMoreEvent);
		if(!refresh && !more){
			return;
		}
		Collection<?> items = event.isSuccess() ? event.findReturnParam(Collection.class) : null;
		XHttpPagination pagination = event.isSuccess() ? event.findReturnParam(XHttpPagination.class) : null;
		if(refresh){
			mRefreshEvent = null;
			if(event.isSuccess()){
				setRefreshData(items == null ? new ArrayList<Object>() : items, pagination);
			}else{
				setRefreshFail(event.getFailException() == null ? null : event.getFailException().getMessage());
			}
		}else{
			mLoadMoreEvent = null;
			if(event.isSuccess()){
				if(pagination == null){
					if(items != null){
						setLoadMoreData(items, new NoMorePagination());
					}else{
						getEndlessAdapter().endLoad();
						getEndlessAdapter().setHasMore(false);
					}
				}else{
					setLoadMoreData(items == null ? new ArrayList<Object>() : items, pagination);
				}
			}else{
				setLoadFail();
			}
		}
	}

	private static class NoMorePagination implements XHttpPagination{
		@Override
		public boolean hasMore() {
			return false;
		}

		@Override
		public String getOffset() {
			return null;
		}
	}
}
