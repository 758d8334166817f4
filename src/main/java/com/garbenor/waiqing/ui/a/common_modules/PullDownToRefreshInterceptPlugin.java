/*
 * Activity plugin that makes a bound event the result of a pull-down refresh. Until a load has
 * succeeded, onWrapPullDownToRefresh hands back this plugin in place of the real listener.
 * onPullDownToRefresh then pushes the event under mCode through the activity's pull-to-refresh
 * plugin. On success, every PullDownToRefreshInterceptListener plugin is notified and the held
 * listener is called once. setRefresh clears the success flag, so the next wrap intercepts again.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

/**
 * 拦截一个Event作为下拉刷新加载结果
 */
public class PullDownToRefreshInterceptPlugin extends ActivityPlugin<PullToRefreshActivity>
						implements PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener{

	private String mCode;
	private SimplePullToRefreshPlugin.LoadEventParamProvider mLoadEventParamProvider;

	private boolean mGeted;
	private PullToRefreshPlugin.PullToRefreshListener mWrapListener;
	
	/**
	 * Must run before any pull-down, because mCode names the pushed event; the runner is
	 * registered on the AndroidEventManager singleton at once, not when the plugin attaches.
	 */
	public PullDownToRefreshInterceptPlugin bindGetRunner(String code,EventManager.OnEventRunner runner){
		mCode = code;
		AndroidEventManager.getInstance().registerEventRunner(mCode, runner);
		return this;
	}
	
	public PullDownToRefreshInterceptPlugin setOnLoadParamsProvider(SimplePullToRefreshPlugin.LoadEventParamProvider provider){
		mLoadEventParamProvider = provider;
		return this;
	}
	
	@Override
	public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,PullToRefreshPlugin.PullToRefreshListener listener) {
		// The real listener is held and this plugin is returned until an intercepted load
		// succeeds; after that the listener passes through unchanged.
		if(!mGeted){
			mWrapListener = listener;
			return this;
		}
		return listener;
	}
	
	public void setRefresh(){
		mGeted = false;
	}

	@Override
	public void onPullDownToRefresh() {
		mActivity.getPullToRefreshPlugin().pushEventWrap(mCode, 
				new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					// The flag is set before listeners run, so a wrap requested during
					// notification already passes through.
					mGeted = true;
					for(PullDownToRefreshInterceptListener l : mActivity.getPlugins(PullDownToRefreshInterceptListener.class)){
						l.onInterceptEventSuccessEnd(event);
					}
					// The held listener runs once and is then cleared. A failed event leaves
					// mGeted false and keeps the held listener for the next pull.
					if(mWrapListener != null){
						mWrapListener.onPullDownToRefresh();
						mWrapListener = null;
					}
				}
			}
		}, mLoadEventParamProvider != null ? mLoadEventParamProvider.buildLoadEventParam(null) : null);
	}

	@Override
	public void onPullUpToRefresh() {
		
	}

	/**
	 * Activity plugins implementing this interface are found through getPlugins and are told of
	 * each successful intercepted event before the held listener runs.
	 */
	public interface PullDownToRefreshInterceptListener extends ActivityBasePlugin{
		void onInterceptEventSuccessEnd(Event event);
	}
}
