package com.garbenor.core.http.impl;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Runs each request on the calling thread. A client used once shuts its connections down after
 * the request.
 */
public class XSyncHttpClient extends SyncHttpClient{
	
	private boolean mUseOnce;

	public XSyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
		super(fixNoHttpResponseException, httpPort, httpsPort);
	}
	
	public XSyncHttpClient setUseOnce(boolean useOnce){
		mUseOnce = useOnce;
		return this;
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		RequestHandle handle = super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		if(mUseOnce){
			client.getConnectionManager().shutdown();
		}
		return handle;
	}
}
