/*
 * Hosts the business analysis home tab as a web page with no title bar, plus a refresh button
 * added on the right. It requests its page URL by pushing an event with the path "/fun/analyze".
 * Page load results and custom-scheme touch events decide whether the refresh button is visible.
 * Other URLs go first to the registered override plugins. After that, links outside "/fun/analyze"
 * open in BusinessAnalysisSubActivity, and analyze links load in place.
 */
package com.garbenor.waiqing.ui.analyze;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.a.web.HomeWebViewActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class BusinessAnalysisActivity extends HomeWebViewActivity{

	private View mViewRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0xff2d82d5);
		mHandleTelUrl = false;
		pushEvent(WQEventCode.Http_GetWebViewUrl, "/fun/analyze");
		// The button is kept so that onClick can recognise it and the page callbacks can show or
		// hide it.
		mViewRefresh = addImageButtonInRight(R.drawable.selector_stats_btn_refresh);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
	
	@Override
	protected void onHandlePageFinish() {
		super.onHandlePageFinish();
		// The button appears only when the load ended without a recorded error, so a failed page
		// leaves it hidden by onHandlePageError.
		if(!isReceivedError()){
			mViewRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onHandlePageError() {
		super.onHandlePageError();
		mViewRefresh.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mViewRefresh){
			refresh();
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// While a graph is being touched the button is hidden, and it returns on touch-up; both
		// cases return true so the web view never loads these scheme URLs.
		if(url.startsWith("xbwq://ui-event.touch-down.graph")){
			mViewRefresh.setVisibility(View.GONE);
		}else if(url.startsWith("xbwq://ui-event.touch-up.graph")){
			mViewRefresh.setVisibility(View.VISIBLE);
		}else{
			// The first plugin that returns true consumes the URL.
			for(WebUrlOverridePlugin plugin : XApplication.<WebUrlOverridePlugin>getManagers(WebUrlOverridePlugin.class)){
				if(plugin.onOverrideUrlLoading(this, url)){
					return true;
				}
			}
			// For example, a link ending "/fun/detail?title=Sales" opens a sub page titled from
			// its title parameter; returning false lets the web view load analyze URLs itself.
			if(!url.contains("/fun/analyze")){
				SystemUtils.launchActivity(this, 
						BusinessAnalysisSubActivity.class, 
						WebViewActivity.buildLaunchBundle(url, WUtils.getUrlParam(url, "title"), false, false));
			}else{
				return false;
			}
		}
		return true;
	}

}
