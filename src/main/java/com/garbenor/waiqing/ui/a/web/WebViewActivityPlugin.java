/*
 * Hosts a WebView inside an activity plugin and installs its own WebViewClient, which forwards
 * each callback to a delegate client after tel: links, the activity's URL-override plugins and a
 * traffic interceptor have had a chance to handle it. requestPostLoadurl pushes an event that
 * PostUrlHandleRunner handles by turning the URL's query into a form body. When that event ends,
 * onActivityEventEnd either POSTs the body to the bare URL or falls back to a plain GET load. The
 * last POST URL and body are kept so that shouldInterceptRequest can give that body to the
 * interceptor when the same URL is requested. The resume, pause and destroy callbacks are
 * forwarded to the WebView.
 */
package com.garbenor.waiqing.ui.a.web;

import android.app.ActivityManager;
import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.LeakHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.http.GetWebViewUrlRunner;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.test.JavaSocketTrafficManager;
import com.garbenor.waiqing.test.WebTrafficIntercepter;
import com.garbenor.waiqing.utils.WUtils;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebViewActivityPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin{

	private WebView mWebView;
	private WebViewClient mWebViewClientDelegate;
	/**
	 * Event code shared by the runner registered in the constructor, requestPostLoadurl and
	 * onActivityEventEnd.
	 */
	private String mPostUrlHandleEventCode = "post_url_handle";
	
	private boolean mHandleTelUrl;
	private boolean mUseHttps;
	/**
	 * URL and body of the most recent POST; shouldInterceptRequest gives the interceptor this body
	 * only for an exact match on this URL.
	 */
	private String mFirstPostUrl;
	private String mFirstPostParams;
	
	private WebTrafficIntercepter mWebTrafficIntercepter;
	
	public WebViewActivityPlugin(WebView web){
		mWebView = web;
		
		// Registers both runners on the global event manager, so it happens again each time a
		// plugin is constructed.
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.Http_GetWebViewUrl, new GetWebViewUrlRunner());
		AndroidEventManager.getInstance().registerEventRunner(mPostUrlHandleEventCode, new PostUrlHandleRunner());
	}
	
	public WebViewActivityPlugin setWebViewClientDelegate(WebViewClient webViewClient){
		mWebViewClientDelegate = webViewClient;
		return this;
	}
	
	public WebViewActivityPlugin setHandleTelUrl(boolean handle){
		mHandleTelUrl = handle;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		// Only fills in a default, so a delegate must be set before attach to replace it; the
		// wrapper reads the field on every callback, so it sees the current value.
		if(mWebViewClientDelegate == null){
			mWebViewClientDelegate = new WebViewClient();
		}
		
		WUtils.initWebView(mWebView);
        mWebView.setWebViewClient(mWebViewClient);
        
        mWebTrafficIntercepter = JavaSocketTrafficManager.getInstance().createWebTrafficIntercepter(mWebView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WUtils.removeViewFromParent(mWebView);
		mWebView.destroy();
		
		// Runs off the main thread and ends the process unless it is the app's main process. The
		// main process is named after the package, so a name that differs, or a null lookup
		// result, leads to exit.
		LeakHelper.releaseAllWebViewCallback();
		
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				if (!XApplication.getApplication().getPackageName().equals(getCurProcessName(XApplication.getApplication()))) {
		            System.exit(0);
		        }
			}
		});
	}
	
	/**
	 * Finds this process's name by matching its pid against the running-process list; returns null
	 * when the list is null or has no entry for the pid.
	 */
	private String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}
	
	/**
	 * The load happens later, in onActivityEventEnd, once the runner has finished.
	 */
	public void requestPostLoadurl(String url){
		mActivity.pushEvent(mPostUrlHandleEventCode, url);
	}
	
	private WebViewClient mWebViewClient = new WebViewClient(){
    	
		public boolean shouldOverrideKeyEvent(WebView view, android.view.KeyEvent event) {
			return mWebViewClientDelegate.shouldOverrideKeyEvent(view, event);
		};
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The interceptor is only told about the URL; its result does not affect the return
			// value.
			if(mWebTrafficIntercepter != null){
				mWebTrafficIntercepter.shouldOverrideUrlLoading(view, url);
			}
			XApplication.getLogger().info("url:"+url);
			// tel: links are always consumed so the WebView never navigates to them, and a call is
			// placed only when mHandleTelUrl is set; "tel:123" dials "123" after the
			// four-character prefix is cut off.
			if(url.startsWith("tel:")){
				if(mHandleTelUrl){
					SystemUtils.callPhone(mActivity, url.substring(4));
				}
				return true;
			}else{
				// Each override plugin is asked in turn, and the first one to return true stops
				// both the search and the navigation.
				for(final WebUrlOverrideActivityPlugin plugin : mActivity.getPlugins(WebUrlOverrideActivityPlugin.class)){
					if(plugin.onOverrideUrlLoading(url)){
						return true;
					}
				}
			}
			if(mWebViewClientDelegate.shouldOverrideUrlLoading(view, url))
				return true;
			else
				return super.shouldOverrideUrlLoading(view, url);
		}
		
		public void onPageFinished(WebView view, String url) {
			mWebViewClientDelegate.onPageFinished(view, url);
		}
		
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			mWebViewClientDelegate.onPageStarted(view, url, favicon);
		};
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mWebViewClientDelegate.onReceivedError(view, errorCode, description, failingUrl);
		};
		
		public void onLoadResource(WebView view, String url) {
			mWebViewClientDelegate.onLoadResource(view, url);
		}
		
		public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// A non-null response from the interceptor wins; otherwise the delegate decides.
			if(mWebTrafficIntercepter != null){
				WebResourceResponse response = mWebTrafficIntercepter.shouldInterceptRequest(view, url, url.equals(mFirstPostUrl) ? mFirstPostParams : null);
				if(response != null){
					return response;
				}
			}
			return mWebViewClientDelegate.shouldInterceptRequest(view, url);
		};
		
		public void onTooManyRedirects(WebView view, android.os.Message cancelMsg, android.os.Message continueMsg) {
			mWebViewClientDelegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
		
		 public void onFormResubmission(WebView view, android.os.Message dontResend,android.os.Message resend) {
			 mWebViewClientDelegate.onFormResubmission(view, dontResend, resend);
		 }
		 
		 public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			 mWebViewClientDelegate.doUpdateVisitedHistory(view, url, isReload);
		 }
		 
		 public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
			mWebViewClientDelegate.onReceivedSslError(view, handler, error);
		}
		
		 public void onReceivedHttpAuthRequest(WebView view, android.webkit.HttpAuthHandler handler, String host, String realm) {
			 mWebViewClientDelegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		 }
		 
		 public void onUnhandledKeyEvent(WebView view, android.view.KeyEvent event) {
			 mWebViewClientDelegate.onUnhandledKeyEvent(view, event);
		 }
		 
		 public void onScaleChanged(WebView view, float oldScale, float newScale) {
			 mWebViewClientDelegate.onScaleChanged(view, oldScale, newScale);
		 }
		 
		 public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			 mWebViewClientDelegate.onReceivedLoginRequest(view, realm, account, args);
		 }
    };
	
	/**
	 * Splits a URL's query into a form body; it succeeds only when the URL's host matches the host
	 * of the server info URL.
	 */
	private static class PostUrlHandleRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String url = event.findParam(String.class);
			URI uri = new URI(url);
			List<NameValuePair> listNameValuePairs = URLEncodedUtils.parse(uri, "utf-8");
			RequestParams params = new RequestParams();
			for(NameValuePair pair : listNameValuePairs){
				params.add(pair.getName(), pair.getValue());
			}
			// The '?' position is taken from the original string, which addUrlCommonParams cannot
			// change, because the method gets only a reference to an immutable String.
			int index = url.indexOf("?");
			addUrlCommonParams(event, url, params);
			ServerInfo info = WQApplication.requestGetServerInfo();
			URL urlSingle = new URL(info.url);
			URL urlLoad = new URL(url);
			if(urlSingle.getHost().equals(urlLoad.getHost())){
				if(index > 0){
					url = url.substring(0, index);
				}
				event.addReturnParam(url);
				event.addReturnParam(URLEncodedUtils.format(params.getParamsList(), "UTF-8"));
				// On a host mismatch the event is never marked successful, so onActivityEventEnd
				// loads the original URL with GET.
				event.setSuccess(true);
			}
		}
		
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode(mPostUrlHandleEventCode)){
			if(event.isSuccess()){
				String url = event.findReturnParam(String.class);
				// Index 1 is the form body, added second by the runner.
				String params = (String)event.getReturnParamAtIndex(1);
				mFirstPostUrl = url;
				mFirstPostParams = params;
				// The body is encoded with the platform default charset.
				mWebView.postUrl(url, params.getBytes());
			}else{
				String url = event.findParam(String.class);
				mWebView.loadUrl(url);
			}
		}else if(event.getEventCode() == WQEventCode.Http_GetWebViewUrl){
			if(event.isSuccess()){
				String url = event.findReturnParam(String.class);
				String params = (String)event.getReturnParamAtIndex(1);
				mFirstPostUrl = url;
				mFirstPostParams = params;
				if(url.startsWith("https")){
					mUseHttps = true;
				}
			}
		}
	}
}
