/*
 * Fetches the view type before the first pull-down refresh. While no type is known, it wraps the
 * refresh listener and sends a get-auth event instead. On success it stores the type, informs the
 * callback, then runs the wrapped refresh once.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;

public class GetAuthActivityPlugin extends ActivityPlugin<PullToRefreshActivity>
			implements PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener,
			EventManager.OnEventListener{

	public interface OnGetAuthListener{
		public void onAuthGetted(Auth auth,int viewType);
	}
	
	private PullToRefreshPlugin.PullToRefreshListener		mWrapListener;
	
	/**
	 * -1 means no auth result yet; once a type is set, the refresh listener is returned unwrapped.
	 */
	private int							mViewType = -1;
	private OnGetAuthListener			mOnGetAuthListener;
	
	public GetAuthActivityPlugin(OnGetAuthListener l) {
		mOnGetAuthListener = l;
	}

	@Override
	public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(
			PullToRefreshPlugin<?> plugin, PullToRefreshPlugin.PullToRefreshListener l) {
		if(mViewType == -1){
			mWrapListener = l;
			return this;
		}else{
			return l;
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// Sends the get-auth event through the refresh plugin, passing this plugin along with the
		// parent function id.
		mActivity.getPullToRefreshPlugin().pushEventWrap(
				String.valueOf(WQEventCode.HTTP_GetAuth), this, WUtils.getParentFunId(mActivity));
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			Auth auth = event.findReturnParam(Auth.class);
			mViewType = auth.getViewType();
			if(mOnGetAuthListener != null){
				mOnGetAuthListener.onAuthGetted(auth,mViewType);
			}
			if(mWrapListener != null){
				mWrapListener.onPullDownToRefresh();
				// Cleared so the wrapped refresh runs only once per wrap.
				mWrapListener = null;
			}
		}
	}
}
