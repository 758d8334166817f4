package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;

/**
 * One request: url is the one the runner gave, fixUrl the one sent (after the common params).
 */
public class XHttpProviderParams {
	
	/**
	 * Test switch: https urls are sent over http.
	 */
	public static boolean ForceHttp;

	public final Event event;
	public final String url;
	public final String fixUrl;
	public final RequestParams requestParams;
	
	public XHttpProviderParams(Event event, String url, String fixUrl, RequestParams requestParams){
		this.event = event;
		this.url = url;
		this.fixUrl = fixUrl;
		this.requestParams = requestParams;
	}
}
