/*
 * Adapts a single web page into a list item, a white FrameLayout that wraps a custom WebView, and
 * registers the WebView plugin on the activity. In a PullToRefreshActivity it also registers a
 * pull-down plugin. The page is POSTed only once the form body is known. If getView runs before
 * the body arrives, it sets mNeedLoad, and the pull-down plugin posts the page as soon as the
 * Http_GetWebViewUrl event returns the URL and body. MyWebView keeps mostly horizontal drags from
 * being taken by its parent.
 */
package com.garbenor.waiqing.ui.a.web;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.WQEventCode;

import java.util.HashMap;

public class WebViewAdapter extends HideableAdapter{

	private WebView mWebView;
	private String mUrl;
	private String mParamString;
	private HashMap<String, String> mParams;
	private BaseActivity mActivity;
	private View mWhiteWrapView;
	
	private boolean mNeedLoad;
	/**
	 * Guards getView so repeated calls POST the page only once.
	 */
	private boolean mWebLoaded;
	
	public WebViewAdapter(BaseActivity activity,String url){
		mActivity = activity;
		mUrl = url;
		mWebView = new MyWebView(activity);
		FrameLayout wrap = new FrameLayout(activity);
		wrap.setBackgroundColor(Color.WHITE);
		wrap.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mWhiteWrapView = wrap;
		activity.registerPlugin(new WebViewActivityPlugin(mWebView));
		if(activity instanceof PullToRefreshActivity){
			activity.registerPlugin(new PullToRefreshLoadActivityPlugin());
		}
	}
	
	public WebViewAdapter addParam(String key,String value){
		if(mParams == null){
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mParamString != null){
			if(!mWebLoaded){
				mWebLoaded = true;
				mWebView.postUrl(mUrl, mParamString.getBytes());
			}
		}else{
			mNeedLoad = true;
		}
		return mWhiteWrapView;
	}

	/**
	 * Returns true on ACTION_DOWN so it gets the moves that follow, then decides once per gesture.
	 */
	private static class MyWebView extends WebView{
		
		private float mDownX;
		private float mDownY;
		private boolean mNeedCheck;
		private float mTouchSlot;

		public MyWebView(Context context) {
			super(context);
			
			mTouchSlot = ViewConfiguration.get(context).getScaledTouchSlop();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean re = super.onTouchEvent(ev);
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				mDownX = ev.getX();
				mDownY = ev.getY();
				mNeedCheck = true;
				re = true;
			}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
				if(mNeedCheck){
					float x = Math.abs(ev.getX() - mDownX);
					float y = Math.abs(ev.getY() - mDownY);
					// With a slop of 8, a move of dx 12 and dy 5 makes the WebView claim the
					// gesture. A move of dx 5 and dy 12 only ends the check, which leaves the
					// parent free to intercept.
					if(x > mTouchSlot || y > mTouchSlot){
						if(x > y){
							disallowParentTouch(true);
						}
						mNeedCheck = false;
					}
				}
			}
			return re;
		}
		
		private void disallowParentTouch(boolean b){
			ViewParent parent = getParent();
			if(parent != null){
				parent.requestDisallowInterceptTouchEvent(b);
			}
		}
	};
	
	private class PullToRefreshLoadActivityPlugin extends ActivityPlugin<PullToRefreshActivity>
											implements PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener,EventManager.OnEventListener{

		private PullToRefreshPlugin.PullToRefreshListener mWrapListener;
		
		@Override
		public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin, PullToRefreshPlugin.PullToRefreshListener listener) {
			// URLs starting with "http" keep the original listener. Any other URL must first be
			// resolved by the Http_GetWebViewUrl event, so this plugin takes the listener's place.
			if(mUrl.startsWith("http")){
				return listener;
			}
			mWrapListener = listener;
			return this;
		}
		
		@Override
		public void onPullUpToRefresh() {
		}
		
		@Override
		public void onPullDownToRefresh() {
			mActivity.getPullToRefreshPlugin().pushEventWrap(String.valueOf(WQEventCode.Http_GetWebViewUrl), this, mUrl,mParams);
		}

		@Override
		public void onEventRunEnd(Event event) {
			if(event.isSuccess()){
				// The resolved URL replaces mUrl, and index 1 holds the POST body.
				mUrl = event.findReturnParam(String.class);
				mParamString = (String)event.getReturnParamAtIndex(1);
				if(mNeedLoad){
					mWebLoaded = true;
					mWebView.postUrl(mUrl, mParamString.getBytes());
				}
				// The wrapped listener runs once, after the first successful resolution, and is
				// then dropped so later pulls do not call it again.
				if(mWrapListener != null){
					mWrapListener.onPullDownToRefresh();
					mWrapListener = null;
				}
			}
		}
		
	}
}
