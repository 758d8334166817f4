/*
 * Keeps a WebViewActivity page from going stale. On resume, if the activity reported an error or
 * its load time has passed mOverTime, it pushes the web-login event or refreshes the page. As a
 * URL-override plugin, it consumes any navigation that happens after the timeout and refreshes the
 * page in its place.
 */
package com.garbenor.waiqing.ui.a.web;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.URLUtils;

public class WebViewOvertimeRefreshActivityPlugin extends ActivityPlugin<WebViewActivity> 
	implements WebUrlOverrideActivityPlugin{

	/**
	 * 30 minutes in milliseconds, which is 1,800,000 ms.
	 */
	private long mOverTime = 30 * 60 * 1000;
	private boolean mIsWebLogin;
	
	public  WebViewOvertimeRefreshActivityPlugin() {
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.WebLogin, new SimpleRunner(URLUtils.WebLogin));
	}

	public WebViewOvertimeRefreshActivityPlugin setOverTime(long overTime) {
		mOverTime = overTime;
		return this;
	}
	
	public WebViewOvertimeRefreshActivityPlugin setIsWebLogin(boolean b) {
		mIsWebLogin = b;
		return this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mActivity.isReceivedError() || mActivity.getLoadTimeElapsed() > mOverTime){//判断是否超时
			if(mIsWebLogin){
				AndroidEventManager.getInstance().pushEvent(URLUtils.WebLogin);
			}else{
				mActivity.refresh();
			}
		}
	}
	
	@Override
	public boolean onOverrideUrlLoading(String url) {
		// Unlike onResume, this check ignores load errors and looks only at the elapsed time.
		if(mActivity.getLoadTimeElapsed() > mOverTime){
			mActivity.refresh();
			return true;
		}
		return false;
	}
}
