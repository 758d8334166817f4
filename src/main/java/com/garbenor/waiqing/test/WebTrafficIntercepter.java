package com.garbenor.waiqing.test;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Loads a web view's requests itself to count their bytes.
 */
public interface WebTrafficIntercepter {
	public boolean shouldOverrideUrlLoading(WebView view,String url);
	
	/**
	 * postParams: the body of a form post to this url, else null.
	 */
	public WebResourceResponse shouldInterceptRequest(WebView view,String url,String postParams);
}
