/*
 * Hosts the manage-report web page and slides a settings panel in from the right over the parent
 * ActivityGroup. onCreate requests the page URL, adds the right-side button that opens the panel,
 * and hooks refresh handlers; onResume adds a handler for each refresh code that plugins report.
 * The panel is a child ManageReportSetActivity whose decor view sits in a dimmed full-screen
 * FrameLayout. Tapping the dim area, or the "manage_report_close_set" event, slides the panel out
 * and destroys the child. Successful settings saves and refresh events mark the page for reload on
 * the next resume.
 */
package com.garbenor.waiqing.ui.managereport;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.ChildActivityShower;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.a.web.HomeWebViewActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

public class ManageReportActivity extends HomeWebViewActivity{

	private View mBtnSet;
	
	/**
	 * Refresh codes that already have a handler, keyed and valued by the code itself, so each code
	 * is registered once however often onResume runs.
	 */
	private HashMap<String, String> mRefreshEventCodes = new HashMap<String, String>();
	private RefreshActivityEventHandler mRefreshEventHandler;
	
	private ViewGroup mViewSetWrap;
	private View mViewSet;
	private ChildActivityShower mChildActivityShower;
	
	/**
	 * Runner for the shared refresh code that only marks the event successful, so any
	 * RefreshActivityEventHandler registered for that code sees success and flags a reload.
	 */
	private static class RefreshCodeEventRunner implements EventManager.OnEventRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			event.setSuccess(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0xffe6e6e6);
		AndroidEventManager.getInstance().registerEventRunner(ManageReportManager.refreshCode, new RefreshCodeEventRunner());
		addAndManageEventListener("manage_report_close_set");
		
		mBtnSet = addImageButtonInRight(R.drawable.nav2_btn_more_gray);
		mBtnSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSetView();
			}
		});
		mViewFail.setVisibility(View.GONE);
		
		pushEvent(WQEventCode.Http_GetWebViewUrl, URLUtils.ManageReport);
		
		mRefreshEventHandler = new RefreshActivityEventHandler();
		// Saving the settings panel fires the ManageReportSet event, and a successful save marks
		// this page for refresh on resume.
		registerActivityEventHandlerEx(URLUtils.ManageReportSet, mRefreshEventHandler);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		@SuppressWarnings("unchecked")
		Collection<ManageReportRefreshPlugin> cs = XApplication.getManagers(ManageReportRefreshPlugin.class);
		for(ManageReportRefreshPlugin plugin : cs){
			String code = plugin.getRefreshManageReportEventCode();
			if(!TextUtils.isEmpty(code)){
				// HashMap.put returns the previous value, so null means the code is new and gets
				// its handler; a code seen on an earlier resume is skipped.
				String ret = mRefreshEventCodes.put(code, code);
				if(ret == null){
					registerActivityEventHandlerEx(code, mRefreshEventHandler);
				}
			}
		}
	}
	
	private void showSetView(){
		// The panel is added to the parent ActivityGroup's content, so nothing is shown when this
		// activity has no parent.
		ActivityGroup ag = (ActivityGroup) getParent();
		if(ag != null){
			final String name = ManageReportSetActivity.class.getName();
			// Panel width leaves a 45dp strip of the dimmed layer visible on the left; e.g. a
			// 1080px wide screen at density 3 gives 1080 - 135 = 945px.
			final int setViewWidth = WQApplication.getScreenWidth() - WUtils.dipToPixel(45);
			
			FrameLayout fl;
			// When the wrapper is reused, the old child activity is destroyed, which also detaches
			// the wrapper from its parent, so addContentView below can attach it again.
			if(mViewSetWrap != null){
				mViewSetWrap.removeAllViews();
				fl = (FrameLayout) mViewSetWrap;
				destorySetActivity();
			}else{
				fl = new FrameLayout(ag);
				fl.setBackgroundColor(0x99000000);
				fl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mViewSet != null){
							// Slides the panel out by its own width over 200 ms, and tears down
							// the child activity only once the animation ends.
							ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mViewSet, "translationX", 0,setViewWidth);
							objectAnimator.setDuration(200);
							objectAnimator.addListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator animation) {}
								
								@Override
								public void onAnimationRepeat(Animator animation) {}
								
								@Override
								public void onAnimationEnd(Animator animation) {
									destorySetActivity();
								}
								
								@Override
								public void onAnimationCancel(Animator animation) {}
							});
							objectAnimator.start();
						}
					}
				});
				mViewSetWrap = fl;
			}
			
			mChildActivityShower = new ChildActivityShower(ag);
			Intent intent = new Intent(this, ManageReportSetActivity.class);
			mViewSet = mChildActivityShower.createChildActivity(intent, name).getDecorView();
			// Gravity.RIGHT pins the panel to the right edge of the full-screen wrapper.
			fl.addView(mViewSet, new FrameLayout.LayoutParams(setViewWidth, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.RIGHT));
			
			ag.addContentView(fl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Starts the panel one width off to the right and slides it to 0 over 200 ms.
			ObjectAnimator.ofFloat(mViewSet, "translationX", setViewWidth,0).setDuration(200).start();
		}
	}
	
	private void destorySetActivity(){
		// The null check makes repeated calls harmless; the wrapper itself stays in mViewSetWrap
		// for reuse by the next showSetView.
		if(mChildActivityShower != null){
			mChildActivityShower.destory();
			
			WUtils.removeViewFromParent(mViewSetWrap);
			mViewSetWrap.removeAllViews();
			
			mViewSet = null;
			mChildActivityShower = null;
		}
	}
	
	private class RefreshActivityEventHandler implements ActivityEventHandler{

		@Override
		public void onHandleEventEnd(Event event, BaseActivity ba) {
			if(event.isSuccess()){
				setNeedResumeRefresh();
			}
		}
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The settings activity fires this event when its finish is intercepted; clicking the
		// wrapper runs the same slide-out-and-destroy path as tapping the dim area.
		if(event.isEventCode("manage_report_close_set")){
			if(mViewSetWrap != null){
				mViewSetWrap.performClick();
			}
		}
	}
	
	@Override
	protected void onHandlePageFinish() {
		super.onHandlePageFinish();
		// The settings button stays hidden until a page loads without error, and is hidden again
		// on any page error.
		if(!isReceivedError()){
			mBtnSet.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onHandlePageError() {
		super.onHandlePageError();
		mBtnSet.setVisibility(View.GONE);
	}

	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// A plugin that claims the URL ends handling here, before the built-in rules.
		for(WebUrlOverridePlugin plugin : XApplication.getManagers(WebUrlOverridePlugin.class)){
			if(plugin.onOverrideUrlLoading(this, url)){
				return true;
			}
		}
		// This custom scheme from the page opens the settings panel instead of navigating.
		if(url.startsWith("xbwq://navigate.native.manage_setting")){
			showSetView();
		}else if(url.startsWith("http")){
			// Manage-report pages load in this WebView; any other http or https link opens a
			// BusinessAnalysisSubActivity titled by the URL's title parameter.
			if(url.contains(URLUtils.ManageReport)){
				return false;
			}else{
				SystemUtils.launchActivity(this, BusinessAnalysisSubActivity.class, 
						WebViewActivity.buildLaunchBundle(url, WUtils.getUrlParam(url, "title"), false, false));
			}
		}
		// Every URL not loaded in place, including schemes that match nothing above, is reported
		// as handled, so the WebView does not load it.
		return true;
	}
}
