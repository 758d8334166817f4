/*
 * Hosts a WebView screen set up by intent extras: a URL or raw HTML ("loaddata"), an optional
 * title, a tab bar with back, forward, reload and open buttons ("hastab"), and a bottom tab UI
 * ("show_bottom"). onCreate loads raw HTML against the server base URL. An http URL that starts
 * with the server URL is resolved through the Http_GetWebViewUrl event; onEventRunEnd stores the
 * result, and doLoadCurrentUrl then loads or posts it. Any other URL loads directly. The
 * WebViewClient callbacks record the load start time and show or hide the failure overlay. refresh
 * clears the error state, then either reloads the stored URL or re-sends the failed event.
 */
package com.garbenor.waiqing.ui.a.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.test.TrafficManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<WebView>{
    
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    protected WebView mWebView;
    
    protected String mUrl;
    protected View mViewFail;
    protected View mViewFailContent;
    protected View mBtnFailExitFullScreen;
    
    protected boolean mHasTab = false;
    protected boolean mHandleBackPress;
    /**
     * Handed to the plugin in onPostCreate, so a subclass can still change it inside its own
     * onCreate.
     */
    protected boolean mHandleTelUrl = true;
    
    protected boolean mIsReceivedError;
    /**
     * Set by onPageStarted from SystemClock.elapsedRealtime and read by getLoadTimeElapsed.
     */
    protected long mLastLoadTime;
    
    /**
     * True when no title extra was given, so the chrome client shows each page's own title.
     */
    protected boolean mAutoTitle;
    /**
     * Set when an event-supplied URL starts loading with a progress dialog shown;
     * onHandlePageFinish dismisses that dialog once and clears the flag.
     */
    private boolean mHasGetUrl;
    /**
     * Holds the parameters of a failed Http_GetWebViewUrl event. While it is non-null, onRefresh
     * re-sends the event instead of loading mUrl.
     */
    private Object[]  mGetWebUrlEventParams;
    private boolean mNeedResumeRefresh;
    private WebViewActivityPlugin mWebViewActivityPlugin;
    /**
     * Holds the second return value of the URL event. When it is non-null, doLoadCurrentUrl POSTs
     * it instead of issuing a GET.
     */
    private String mLoadWebUrlParams;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsShowChatRoomBar = false;
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        // The close button is added only for real URLs without the bottom tab UI.
        if(!getIntent().getBooleanExtra("loaddata", false)){
        	if(!getIntent().getBooleanExtra("show_bottom", false))
        		addTextButtonInTitleRight(R.string.close);
        }

        mViewFail = findViewById(R.id.viewFail);
        mViewFailContent = findViewById(R.id.viewFailContent);
        mViewFailContent.setVisibility(View.GONE);
        mBtnFailExitFullScreen = findViewById(R.id.btnFailExitFullScreen);
        mBtnFailExitFullScreen.setOnClickListener(this);
        findViewById(R.id.btnFailRefresh).setOnClickListener(this);
        // The exit button on the failure overlay is shown only when the window has the
        // FLAG_FULLSCREEN bit set.
        if((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0){
        	mBtnFailExitFullScreen.setVisibility(View.GONE);
        }else{
        	mBtnFailExitFullScreen.setVisibility(View.VISIBLE);
        }
        
        mWebView = (WebView) findViewById(R.id.wb);
        // mWebViewClient is never set on the WebView here; it is only given to
        // WebViewActivityPlugin as its delegate.
        registerPlugin(mWebViewActivityPlugin = new WebViewActivityPlugin(mWebView)
        		.setWebViewClientDelegate(mWebViewClient));
        mWebView.setWebChromeClient(mWebChromeClient);
        // Runs before any load, so its settings apply to the first page. Subclasses may override
        // it.
        onInitWebView();
        if(!TextUtils.isEmpty(mUrl)){
        	if(getIntent().getBooleanExtra("loaddata", false)){
            	try{
            		// In this mode mUrl holds HTML text, and relative links resolve against the
            		// server URL. Any exception, including one from a null server info, shows the
            		// failure overlay.
            		mWebView.loadDataWithBaseURL(WQApplication
    	        			.requestGetServerInfo().url, mUrl, "text/html","utf-8", "");
            	}catch(Exception e){
            		e.printStackTrace();
            		onHandlePageError();
            	}
            }else{
            	// The server lookup runs on a background thread. Each branch then switches back to
            	// the UI thread, because the WebView and the dialogs must be used there.
            	if(mUrl.startsWith("http")){
            		showXProgressDialog();
                	XApplication.runOnBackground(new Runnable() {
        				
        				@Override
        				public void run() {
        					try {
        						ServerInfo server = WQApplication.requestGetServerInfo();
        						// A URL under server.url is not loaded as-is: it goes through the
        						// Http_GetWebViewUrl event, which onEventRunEnd handles. Other
        						// URLs, and any lookup failure, load directly.
        						if(server != null && mUrl.startsWith(server.url)){
        								WQApplication.runOnUIThread(new Runnable() {
        									
        									@Override
        									public void run() {
        										dismissXProgressDialog();
        										pushEvent(WQEventCode.Http_GetWebViewUrl, mUrl);
        									}
        								});
        								
        							}else{
        								WQApplication.runOnUIThread(new Runnable() {
        									
        									@Override
        									public void run() {
        										dismissXProgressDialog();
        										mWebView.loadUrl(mUrl);
        									}
        								});
        						}
        					} catch (Exception e) {
        						e.printStackTrace();
        						WQApplication.runOnUIThread(new Runnable() {
									
									@Override
									public void run() {
										dismissXProgressDialog();
										mWebView.loadUrl(mUrl);
									}
								});
        					}
        				}
        			});
                }else{
                	mUrl = "http://" + mUrl;
            		mWebView.loadUrl(mUrl);
                }
            }
        }
        mHasTab = getIntent().getBooleanExtra("hastab", false);
        if(mHasTab){
        	findViewById(R.id.viewTab).setVisibility(View.VISIBLE);
        	findViewById(R.id.btnBack).setOnClickListener(this);
        	findViewById(R.id.btnForward).setOnClickListener(this);
        	findViewById(R.id.btnReload).setOnClickListener(this);
        	findViewById(R.id.btnOpen).setOnClickListener(this);
        }else{
			findViewById(R.id.viewTab).setVisibility(View.GONE);
        }
        if(getIntent().getBooleanExtra("show_bottom", false)){
        	WUtils.initBottomTabUI(this);
        }else{
        	View view = findViewById(R.id.hlv);
        	// The bottom bar view may be missing from the layout, hence the null check.
        	if(view != null){
        		view.setVisibility(View.GONE);
        	}
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	mWebViewActivityPlugin.setHandleTelUrl(mHandleTelUrl);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
    	super.onInitAttribute(ba);
    	ba.mActivityLayoutId = R.layout.activity_webview;
    	ba.mSetContentView = false;
    	ba.mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
    	// A missing or empty title extra turns on automatic titles.
    	mAutoTitle = TextUtils.isEmpty(ba.mTitleText);
    }
    
    public WebView getWebView(){
        return mWebView;
    }
    
    /**
     * Refreshes now if the activity is resumed; otherwise it defers to onResume. onResume clears
     * the flag before refreshing, so the deferred refresh runs once.
     */
    public void setNeedResumeRefresh(){
    	if(isResume()){
    		refresh();
    	}else{
    		mNeedResumeRefresh = true;
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(mNeedResumeRefresh){
    		mNeedResumeRefresh = false;
    		refresh();
    	}
    }
    
	protected void onInitWebView() {
    	// Mixed content mode exists only from Lollipop on.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}
    
    /**
     * A shorthand with no title and no raw-HTML mode.
     */
    public static Bundle buildLaunchBundle(String url,boolean hasTab){
    	return buildLaunchBundle(url, null, false, hasTab);
    }
    
    public static Bundle buildLaunchBundle(String url,String title,boolean isLoadData,boolean hasTab){
    	Bundle bundle = new Bundle();
    	bundle.putString(EXTRA_URL, url);
    	bundle.putString(EXTRA_TITLE, title);
    	bundle.putBoolean("loaddata", isLoadData);
    	bundle.putBoolean("hastab", hasTab);
    	return bundle;
    }
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
    	finish();
    }
    
    @Override
    public void onBackPressed() {
    	// mHandleBackPress is false unless a subclass sets it. When true, back walks the page
    	// history before leaving the screen.
    	if(mHandleBackPress){
    		if(mWebView.canGoBack()){
    			mWebView.goBack();
    		}else{
    			super.onBackPressed();
    		}
    	}else{
    		super.onBackPressed();
    	}
    }
    
    protected void onBackPressedWeb(){
    	finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
    	
    }
    
    @Override
    public void onEventRunEnd(Event event) {
    	super.onEventRunEnd(event);
    	// On success, the first String return value becomes mUrl and return value 1 becomes the
    	// POST body; a null body means a plain GET. On failure, the parameters are kept so refresh
    	// can retry, and the failure content is shown.
    	if(event.getEventCode() == WQEventCode.Http_GetWebViewUrl){
    		if(event.isSuccess()){
    			mGetWebUrlEventParams = null;
    			showXProgressDialog();
    			mHasGetUrl = true;
    			mUrl = event.findReturnParam(String.class);
    			mLoadWebUrlParams = (String) event.getReturnParamAtIndex(1);
    			doLoadCurrentUrl();
    		}else{
    			mGetWebUrlEventParams = event.getParams();
    			mViewFailContent.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * The error state is read from the overlay's visibility, so it stays true until refresh or
     * reload hides it.
     */
    public boolean isReceivedError(){
    	return mViewFailContent.getVisibility() == View.VISIBLE;
    }
    
    /**
     * For example, a page that started at 5000 ms and is checked at 7500 ms gives 2500. Before any
     * page has started, mLastLoadTime is 0, so the value is the time since boot.
     */
    public long getLoadTimeElapsed(){
    	return SystemClock.elapsedRealtime() - mLastLoadTime;
    }
    
    /**
     * An error reported before the page finishes keeps the overlay visible, because
     * isReceivedError checks visibility and not the page's success.
     */
    protected void onHandlePageFinish() {
    	if(mHasGetUrl){
    		dismissXProgressDialog();
    		mHasGetUrl = false;
    	}
    	if(isReceivedError()){
    		onHandlePageError();
    	}else{
    		mViewFail.setVisibility(View.GONE);
    	}
    	TrafficManager.update("", mWebView.getUrl(), new RequestParams());
	}
    
    protected void onHandlePageError() {
    	mViewFail.setVisibility(View.VISIBLE);
    	mViewFailContent.setVisibility(View.VISIBLE);
    }
    
    private WebChromeClient mWebChromeClient = new WebChromeClient(){
    	@Override
    	public void onReceivedTitle(WebView view, String title) {
    		super.onReceivedTitle(view, title);
    		// Page titles replace the header only when no title extra was given.
    		if(mAutoTitle && mTextViewTitle != null)
    			mTextViewTitle.setText(title);
    	};
    };
    
    private WebViewClient mWebViewClient = new WebViewClient(){
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		};
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// The default false lets the WebView load the URL itself; subclasses override
        	// onOverrideUrlLoading to intercept.
        	return onOverrideUrlLoading(url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	onHandlePageFinish();
        	// Dismisses every progress dialog, including those stacked up by onPageStarted and
        	// onCreate.
        	getBaseScreen().dismissAllXProgressDialog();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	mLastLoadTime = SystemClock.elapsedRealtime();
        	showXProgressDialog();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {
        	mIsReceivedError = true;
        	onHandlePageError();
        }
        
    };
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if(id == R.id.btnBack){
    		if(mWebView.canGoBack())
    			mWebView.goBack();
    		else
    			mToastManager.show(getString(R.string.web_goback_disallowed));
    	}else if(id == R.id.btnForward){
    		if(mWebView.canGoForward())
    			mWebView.goForward();
    		else
    			mToastManager.show(getString(R.string.web_goForward_disallowed));
    	}else if(id == R.id.btnReload){
    		// Reload repeats the current page directly, while btnFailRefresh goes through refresh
    		// and may re-send the URL event.
    		mIsReceivedError = false;
    		mViewFailContent.setVisibility(View.GONE);
    		mWebView.reload();
    	}else if(id == R.id.btnOpen){
    		try{
    			// startActivity throws when no app handles ACTION_VIEW for the URI, which shows
    			// the "no browser" toast.
    			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mUrl));
    			startActivity(intent);
    		}catch(Exception e){
    			mToastManager.show(R.string.toast_no_browser);
    		}
    	}else if(id == R.id.btnFailRefresh){
    		refresh();
    	}else if(id == R.id.btnFailExitFullScreen){
    		finish();
    	}
    }
    
    /**
     * Declared final so the error reset always happens before the overridable onRefresh.
     */
    public final void refresh(){
    	mIsReceivedError = false;
		mViewFailContent.setVisibility(View.GONE);
		onRefresh();
    }
    
    protected void onRefresh(){
    	if(mGetWebUrlEventParams == null){
    		doLoadCurrentUrl();
    	}else{
    		pushEvent(WQEventCode.Http_GetWebViewUrl, mGetWebUrlEventParams);
    	}
    }
    
    protected void doLoadCurrentUrl(){
    	if(mLoadWebUrlParams == null){
    		mWebView.loadUrl(mUrl);
    	}else{
    		// getBytes encodes the body with the platform default charset.
    		mWebView.postUrl(mUrl, mLoadWebUrlParams.getBytes());
    	}
    }
    
    protected boolean onOverrideUrlLoading(String url){
    	return false;
    }
}
