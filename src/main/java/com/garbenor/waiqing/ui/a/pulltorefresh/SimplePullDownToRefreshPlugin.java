/*
 * Takes over the pull-down gesture of a pull-to-refresh plugin. onWrapPullDownToRefresh stores the
 * host plugin and the listener it would have called, and returns this object in that listener's
 * place. Each pull-down then pushes this plugin's own event through the host. Once that event
 * succeeds, the stored listener is called, and the caller's listener hears every result.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

public class SimplePullDownToRefreshPlugin implements PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener{

	private EventManager.OnEventListener mOnEventListener;
	private String mEventCode;
	private SimplePullToRefreshPlugin.LoadEventParamProvider mParamProvider;
	
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	private PullToRefreshPlugin.PullToRefreshListener mWrapListener;
	
	public SimplePullDownToRefreshPlugin(String pushEventCode,
			EventManager.OnEventListener onEventListener) {
		super();
		mEventCode = pushEventCode;
		mOnEventListener = onEventListener;
	}
	
	public SimplePullDownToRefreshPlugin setParamProvider(SimplePullToRefreshPlugin.LoadEventParamProvider provider){
		mParamProvider = provider;
		return this;
	}

	@Override
	public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(
			PullToRefreshPlugin<?> plugin, PullToRefreshPlugin.PullToRefreshListener listener) {
		mPullToRefreshPlugin = plugin;
		mWrapListener = listener;
		return this;
	}

	@Override
	public void onPullDownToRefresh() {
		// onWrapPullDownToRefresh must have run first, since it sets mPullToRefreshPlugin; the
		// single event parameter is buildLoadEventParam(null), or null when no provider is set.
		mPullToRefreshPlugin.pushEventWrap(mEventCode, new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				// The wrapped listener runs once, after the first success, and is then cleared, so
				// later pulls only push this event; a failure keeps it for the next pull.
				if(event.isSuccess() && mWrapListener != null){
					mWrapListener.onPullDownToRefresh();
					mWrapListener = null;
				}
				mOnEventListener.onEventRunEnd(event);
			}
		}, new Object[]{mParamProvider != null ? mParamProvider.buildLoadEventParam(null) : null});
	}

	@Override
	public void onPullUpToRefresh() {
		
	}

}
