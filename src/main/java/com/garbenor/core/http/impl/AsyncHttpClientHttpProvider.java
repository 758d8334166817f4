/*
 * Installs loopj AsyncHttpClient as the HTTP provider. get and post get a client from the first
 * registered HttpClientProvider or from buildHttpClient, then set or clear the WAP proxy and issue
 * the request. They return the text that the handler callbacks added to a StringBuffer before the
 * request call returned. Callbacks report failures and progress percentages to the caller's Event,
 * and download writes the body to a file and marks the Event successful or failed. Every handler
 * is passed through ResponceHandlerWare, which forwards each call unchanged.
 */
package com.garbenor.core.http.impl;

import android.net.Proxy;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpClientProvider;
import com.garbenor.core.http.XFileAsyncHttpResponseHandler;
import com.garbenor.core.http.XHttpProvider;
import com.garbenor.core.http.XHttpProviderParams;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.conn.params.ConnRoutePNames;

public class AsyncHttpClientHttpProvider implements XHttpProvider {
	
	public static AsyncHttpClient buildHttpClient(){
		return buildHttpClient(false);
	}

	/**
	 * Each client built here gets a 10 s connect timeout and a 30 s response timeout; the useHttps
	 * flag and ports 80 and 443 go to the XSyncHttpClient constructor.
	 */
	public static AsyncHttpClient buildHttpClient(boolean useHttps){
		AsyncHttpClient ahc = new XSyncHttpClient(useHttps, 80, 443).setUseOnce(true);
		ahc.setConnectTimeout(10 * 1000);
		ahc.setResponseTimeout(30 * 1000);
		return ahc;
	}
	
	@Override
	public String get(final XHttpProviderParams params) {
		// The callbacks write into this buffer, and the method returns its content as it stands
		// when asyncHttpClient.get returns, so only text added by then is seen.
		final StringBuffer sb = new StringBuffer();
		
		AsyncHttpClient asyncHttpClient = getAsyncHttpClient(params.event, params.url, params.fixUrl, params.requestParams);
		checkAndSetWapProxy(asyncHttpClient);
		// The request goes to fixUrl; url itself is only handed to a registered
		// HttpClientProvider.
		asyncHttpClient.get(params.fixUrl, params.requestParams,new ResponceHandlerWare(new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				sb.append(responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the error body, if any, is still returned. As in post, the event's
				// fail exception is set.
				if(responseString != null){
					sb.append(responseString);
				}
				if(throwable != null){
					// An Error or other non-Exception throwable is wrapped, so the event always
					// receives an Exception.
					if(throwable instanceof Exception){
						params.event.setFailException((Exception)throwable);
					}else{
						params.event.setFailException(new Exception(throwable));
					}
				}
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The product is computed in long so large transfers don't overflow int:
				// 50,000,000 of 100,000,000 bytes gives 5,000,000,000 / 100,000,000 = 50, which
				// int arithmetic would wrap. A total of 0 or less reports 0.
				params.event.setProgress(totalSize > 0?(int) (((long) bytesWritten * 100) / totalSize):0);
			}
			
		}, params.event));
		return sb.toString();
	}

	@Override
	public void download(final Event event, String url, String path) {
		// The default client is built directly here, so registered providers and the WAP proxy
		// check play no part in downloads.
		AsyncHttpClient asyncHttpClient = buildHttpClient();
		asyncHttpClient.get(url,new ResponceHandlerWare(new XFileAsyncHttpResponseHandler(new File(path)) {
			@Override
			public void onXSuccess(int statusCode, Header[] headers, File file) {
				event.setSuccess(true);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Here the throwable is always wrapped in a new Exception, even when it already is
				// one.
				event.setFailException(new Exception(throwable));
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				event.setProgress(totalSize > 0?(int) (((long) bytesWritten * 100) / totalSize):0);
			}
			
		} , event));
	}
	
	@Override
	public String post(XHttpProviderParams params) {
		Event event = params.event;
		String uri = params.url;
		String fixUrl = params.fixUrl;
		RequestParams requestparams = params.requestParams;
		
		final StringBuffer sb = new StringBuffer();
		
		AsyncHttpClient asyncHttpClient = getAsyncHttpClient(event, uri, fixUrl, requestparams);
		checkAndSetWapProxy(asyncHttpClient);
		asyncHttpClient.post(fixUrl, requestparams,new ResponceHandlerWare(new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				sb.append(responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if(responseString != null){
					sb.append(responseString);
				}
				if(throwable != null){
					if(throwable instanceof Exception){
						event.setFailException((Exception)throwable);
					}else{
						event.setFailException(new Exception(throwable));
					}
					// Unlike get, post also logs the stack trace when debug mode is on.
					if(SystemUtils.isDebug()){
						XApplication.getLogger().warning(SystemUtils.throwableToString(throwable));
					}
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				event.setProgress(totalSize > 0?(int) (((long) bytesWritten * 100) / totalSize):0);
			}
			
		}, event));
		return sb.toString();
	}
	
	/**
	 * A registered provider may return null to decline, and then the default client is built.
	 */
	protected AsyncHttpClient getAsyncHttpClient(Event event, String uri , String fixUrl , RequestParams requestparams){
		AsyncHttpClient asyncHttpClient = null;
		// only the first registered provider is asked
		Iterator<?> iterator = XApplication.getManagers(HttpClientProvider.class).iterator();
		if(iterator.hasNext()){
			asyncHttpClient = ((HttpClientProvider) iterator.next()).buildHttpClient(event, uri, fixUrl, requestparams);
		}
		// Reached both when no provider is registered and when the first one returns null.
		if(asyncHttpClient == null){
			asyncHttpClient = buildHttpClient();
		}
		return asyncHttpClient;
	}
	
	protected void checkAndSetWapProxy(AsyncHttpClient ahc){
		// On a WAP network the system default proxy host and port are applied; an empty host means
		// no proxy, so the route parameter is removed instead.
		if(SystemUtils.isWapNet()){//设置WAP代理
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getPort(XApplication.getApplication());
			XApplication.getLogger().info("proxy host:"+host);
			if (TextUtils.isEmpty(host))
				ahc.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			else
				ahc.setProxy(host, port);
		}else{
			// Off WAP the default-proxy route parameter is removed, including one a provider's
			// client may already carry.
			ahc.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
	
	/**
	 * Every ResponseHandlerInterface method delegates to mWrap with the same arguments and return
	 * value, so behavior comes from the wrapped handler; the Event given with it is kept in
	 * mEvent.
	 */
	public static class ResponceHandlerWare implements ResponseHandlerInterface{
		Event mEvent;
		private ResponseHandlerInterface mWrap;
		public ResponceHandlerWare(ResponseHandlerInterface wrap,Event event){
			mWrap = wrap;
			mEvent = event;
		}

		@Override
		public void sendResponseMessage(HttpResponse response) throws IOException {
			mWrap.sendResponseMessage(response);
		}

		@Override
		public void sendStartMessage() {
			mWrap.sendStartMessage();
		}

		@Override
		public void sendFinishMessage() {
			mWrap.sendFinishMessage();
		}

		@Override
		public void sendProgressMessage(int bytesWritten, int bytesTotal) {
			mWrap.sendProgressMessage(bytesWritten, bytesTotal);
		}

		@Override
		public void sendCancelMessage() {
			mWrap.sendCancelMessage();
		}

		@Override
		public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
			mWrap.sendSuccessMessage(statusCode, headers, responseBody);
		}

		@Override
		public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			mWrap.sendFailureMessage(statusCode, headers, responseBody, error);
		}

		@Override
		public void sendRetryMessage(int retryNo) {
			mWrap.sendRetryMessage(retryNo);
		}

		@Override
		public URI getRequestURI() {
			return mWrap.getRequestURI();
		}

		@Override
		public Header[] getRequestHeaders() {
			return mWrap.getRequestHeaders();
		}

		@Override
		public void setRequestURI(URI requestURI) {
			mWrap.setRequestURI(requestURI);
		}

		@Override
		public void setRequestHeaders(Header[] requestHeaders) {
			mWrap.setRequestHeaders(requestHeaders);
		}

		@Override
		public void setUseSynchronousMode(boolean useSynchronousMode) {
			mWrap.setUseSynchronousMode(useSynchronousMode);
		}

		@Override
		public boolean getUseSynchronousMode() {
			return mWrap.getUseSynchronousMode();
		}
		
	}
}
