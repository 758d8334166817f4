/*
 * Lets a pull-to-refresh activity show the cached reply of one event code before the real refresh.
 * The constructor registers the code as a Normal cache. A pull-down first pushes a just-read cache
 * event. When that event ends, a successful event updates the status views, and then the wrapped
 * pull-down listener runs. requestLoadCache instead starts a real refresh only when the cache
 * turns out to be empty.
 */
package com.garbenor.waiqing.http;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

public class PullToRefreshCachePlugin extends ActivityPlugin<PullToRefreshActivity> 
	implements PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener,EventManager.OnEventListener{
	
	public interface ParamsProvider{
		public Object onBuildParams(PullToRefreshCachePlugin plugin);
	}

	private String mEventCode;
	private ParamsProvider mParamsProvider;

	public PullToRefreshCachePlugin(String cacheEventCode){
		mEventCode = cacheEventCode;
		HttpCacheManager.getInstance().registerCacheHttpEventCode(cacheEventCode, HttpCacheManager.CacheType.Normal);
	}
	
	public PullToRefreshCachePlugin setParamsProvider(ParamsProvider paramsProvider){
		mParamsProvider = paramsProvider;
		return this;
	}
	
	@Override
	public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,
			PullToRefreshPlugin.PullToRefreshListener listener) {
		// The stored listener is returned in place of this plugin and is used once, then cleared
		// in onEventRunEnd.
		mWrapListener = listener;
		return this;
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public void onPullDownToRefresh() {
		// The real refresh is delayed until this cache read ends.
		internalLoadCache().addEventListener(this);
	}
	
	public void requestLoadCache(){
		Event e = internalLoadCache();
		mActivity.getPullToRefreshPlugin().addRefreshEvent(e);
		e.addEventListener(new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				CacheInfo ci = event.findReturnParam(CacheInfo.class);
				if(ci != null){
					// CacheInfo(false) from the cache manager means nothing is stored, so the
					// network refresh starts at once.
					if(!ci.hasCache){
						mActivity.startRefresh();
					}
				}
			}
		});
	}
	
	private Event internalLoadCache(){
		return mActivity.pushEventNoProgress(mEventCode, 
				mParamsProvider == null ? null : mParamsProvider.onBuildParams(this),
				HttpCacheProtocol.getJustReadInstance());
	}
	
	private PullToRefreshPlugin.PullToRefreshListener mWrapListener;

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			mActivity.getPullToRefreshPlugin().getContentStatusViewProvider().hideFailView();
			for(PullToRefreshPlugin.PullToRefeshStatusListener l : mActivity.getPullToRefreshPlugin().getPullToRefreshStatusListeners()){
				l.onOneRefreshEventEnd(event);
				l.onRefreshEventEnd(event);
			}
			mActivity.getPullToRefreshPlugin().checkNoResult();
		}
		
		// The wrapped listener runs even when the cache read failed, so the real refresh still
		// happens.
		if(mWrapListener != null){
			mWrapListener.onPullDownToRefresh();
			mWrapListener = null;
		}
	}
	
}
