/*
 * Holds back an activity's first pull-down refresh until the custom fields have been fetched.
 * While the fields are not yet fetched, onWrapPullDownToRefresh puts this plugin in place of the
 * real listener, and a pull-down then requests the fields. The first successful result passes the
 * pull-down to the real listener, notifies mListener and ends the wrapping; a failure reports the
 * error and completes the refresh. Removing the listener in onDestroy keeps a late result from
 * reaching a destroyed activity.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullDownToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefreshListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.waiqing.utils.WUtils;

public class CustomFieldsPullToRefreshPlugin extends ActivityPlugin<BaseActivity>
		implements PullDownToRefreshPlugin,PullToRefreshListener,
			OnEventListener{
	
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	private PullToRefreshListener mWrapListener;
	private OnEventListener mListener;
	/**
	 * Set after the first successful fetch; from then on the original listener is passed through
	 * unwrapped.
	 */
	private boolean mIsGetted;
	private Event mGetCustomFieldsEvent;
	
	public CustomFieldsPullToRefreshPlugin(OnEventListener listener){
		this.mListener = listener;
	}

	@Override
	public PullToRefreshListener onWrapPullDownToRefresh(
			PullToRefreshPlugin<?> ptrp, PullToRefreshListener listener) {
		if(mIsGetted){
			return listener;
		}
		mPullToRefreshPlugin = ptrp;
		mWrapListener = listener;
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Safe with a null event, because the manager skips removal when no request was made.
		CustomFieldsManager.getInstance().removeEventListener(mGetCustomFieldsEvent, this);
	}

	@Override
	public void onPullDownToRefresh() {
		mGetCustomFieldsEvent = CustomFieldsManager.getInstance().requestCustomFields(
				WUtils.getFunId(mActivity), 
				mActivity.getIntent().getStringExtra("templateId"), 
				mActivity,
				this);
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			// Clearing mWrapListener makes any later successful events do nothing here, so the
			// wrapped refresh runs at most once.
			if(this.mWrapListener != null){
				this.mWrapListener.onPullDownToRefresh();
				this.mWrapListener = null;
				mIsGetted = true;
				mListener.onEventRunEnd(event);
			}
		}else{
			// Failure leaves mWrapListener set, so a following pull-down requests the fields
			// again.
			if(mPullToRefreshPlugin != null){
				mPullToRefreshPlugin.onRefreshFail(event);
				mPullToRefreshPlugin.completeRefresh();
			}
		}
	}

}
