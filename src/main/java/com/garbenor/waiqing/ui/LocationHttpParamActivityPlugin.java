/*
 * An activity plugin that requests a location when it is attached and adds the last known
 * coordinates to HTTP requests as lat and lng. Two refresh paths wait for a location attempt to
 * finish first. A pull-down on the configured wrap plugin is redirected here, and the saved
 * listener is called once the attempt ends. A data refresh of the tab whose id equals
 * mInterceptTabId is held behind a progress dialog until onGetLocationFinished releases it.
 * setContinueLocate chooses between continuous locating without a timeout and a single 30-second
 * attempt.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.ui.a.tab.RefreshDataInterceptPlugin;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class LocationHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> 
							implements HttpParamActivityPlugin,PullToRefreshPlugin.PullDownToRefreshPlugin,XLocationManager.OnGetLocationListener
							, RefreshDataInterceptPlugin,PullToRefreshPlugin.PullToRefreshListener {

	private XLocation mCurrentLocation;
	private boolean mContinueLocate;
	private boolean mIsLocationFailRefreshBreak;
	private PullToRefreshPlugin<?> mWrapPlugin;
	private PullToRefreshPlugin.PullToRefreshListener mWrapListener;
	
	/**
	 * Toggles so that the refresh re-requested after locating passes through once, and the next
	 * refresh of that tab is intercepted again.
	 */
	private boolean mIntercept = true;
	private String mInterceptTabId;
	private TabLoadActivityPlugin.TabLoader mInterceptTabLoader;
	
	public static void startLocate(BaseActivity ba){
		for(LocationHttpParamActivityPlugin hap : ba.getPlugins(LocationHttpParamActivityPlugin.class)){
			hap.startLocate();
		}
	}
	
	public LocationHttpParamActivityPlugin setContinueLocate(boolean continueLocate){
		mContinueLocate = continueLocate;
		return this;
	}
	
	public LocationHttpParamActivityPlugin setIsLocationFailRefreshBreak(boolean b){
		mIsLocationFailRefreshBreak = b;
		return this;
	}
	
	public LocationHttpParamActivityPlugin setWrapPlugin(PullToRefreshPlugin<?> wrapPlugin){
		mWrapPlugin = wrapPlugin;
		return this;
	}
	
	public LocationHttpParamActivityPlugin setInterceptTabId(String tabId){
		mInterceptTabId = tabId;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		PermissionManager.getInstance().checkAndRequestLocation(activity);
		startLocate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XLocationManager.cancelLocationListener(this);
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
		// Reads the manager's last known location, not mCurrentLocation; when that is null, no
		// parameters are added.
		XLocation location = XLocationManager.getLastKnownLocation();
		if(location != null){
			map.put("lat", String.valueOf(location.getLatitude()));
			map.put("lng", String.valueOf(location.getLongitude()));
		}
	}
	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		if(success){
			mCurrentLocation = location;
			callWrapPullToRefreshListener();
		}else{
			// With the break flag set, a failed location cancels the wrapped refresh and never
			// calls the saved pull-down listener.
			if(mIsLocationFailRefreshBreak){
				if(mWrapPlugin != null){
					mWrapPlugin.cancelRefresh();
				}
			}else{
				callWrapPullToRefreshListener();
			}
		}
		// Releases an intercepted tab refresh. mIntercept is set false before requestRefreshData
		// so that the re-entrant onInterceptRefreshData call lets it through, and the loader is
		// then cleared.
		if(mInterceptTabLoader != null){
			mActivity.setXProgressText("");
			mActivity.dismissXProgressDialog();
			mIntercept = false;
			mInterceptTabLoader.requestRefreshData();
			mInterceptTabLoader = null;
		}
	}
	
	public void startLocate(){
		if(mContinueLocate){
			// no timeout while locating continuously
			XLocationManager.requestGetLocation(this, 
					new XLocationManager.LocateParamBuilder().setAutoClear(false).setNeedDesc(false)
						.setTimeOut(-1L));
		}else{
			XLocationManager.requestGetLocation(this,
					new XLocationManager.LocateParamBuilder().setAutoClear(true).setNeedDesc(false)
						.setAutoClearFirstLocation(false)
						.setTimeOut(1000L * 30));
		}
	}

	@Override
	public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,final PullToRefreshPlugin.PullToRefreshListener listener) {
		// Only the configured wrap plugin is redirected through this plugin; any other plugin gets
		// its own listener back unchanged.
		if(mWrapPlugin == plugin){
			mWrapListener = listener;
			return this;
		}
		return listener;
	}

	@Override
	public void onPullDownToRefresh() {
		// In continuous mode a location may already be known, so the refresh runs at once;
		// otherwise it waits until locating finishes.
		if(mContinueLocate && mCurrentLocation != null){
			callWrapPullToRefreshListener();
		}else{
			startLocate();
		}
	}
	
	private void callWrapPullToRefreshListener(){
		if(mWrapListener != null){
			mWrapListener.onPullDownToRefresh();
			// Clearing the listener means one location result triggers at most one refresh, so
			// later continuous updates do not refresh again.
			mWrapListener = null;
		}
		
	}

	@Override
	public boolean onInterceptRefreshData(TabLoadActivityPlugin.TabLoader tabLoader) {
		// If mInterceptTabId was never set, the comparison is false and no tab is intercepted.
		if(tabLoader.getId().equals(mInterceptTabId)){
			if(mIntercept){
				mInterceptTabLoader = tabLoader;
				mActivity.showXProgressDialog(mActivity.getString(R.string.locating));
				startLocate();
				return true;
			}
			// Reached on the pass-through call right after a release; the next refresh of this tab
			// will be intercepted again.
			mIntercept = true;
		}
		return false;
	}

	@Override
	public void onPullUpToRefresh() {
	}
}
