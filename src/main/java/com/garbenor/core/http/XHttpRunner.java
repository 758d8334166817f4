package com.garbenor.core.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.AsyncHttpClientHttpProvider;
import com.garbenor.core.module.UserReleaseListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the runners that talk to the server. A request runs synchronously on the runner's
 * thread: the registered HttpCommonParamsIntercepter plugins rewrite the url and add the common
 * params, a HttpInterceptHandler may answer instead of the server, and the reply is a JSON object.
 * A reply carrying "errorid" is a server error: it goes to onHandleXError and the request throws
 * an XHttpException holding "errorid" and the message in "error". After login every request
 * carries "user" (the login uid) and "sign" (see buildSign, made with the login's http key).
 */
public abstract class XHttpRunner implements EventManager.OnEventRunner{
	
	private static final XHttpProvider sHttpProvider = new AsyncHttpClientHttpProvider();
	
	public interface LoginKeyHandler{
		public void onHandleLoginKey(Event event, JSONObject json) throws Exception;
	}
	
	private static final LoginKey sLoginKey = new LoginKey();
	static{
		XApplication.addManager(sLoginKey);
	}
	
	public static LoginKeyHandler getLoginKeyHandler(){
		return sLoginKey;
	}

	/**
	 * Returns the reply as its caller takes it: the reply's text to a String, else the JSONObject
	 * (the caller's type comes as the empty array Java passes for type).
	 */
	@SuppressWarnings("unchecked")
	protected <T> T doPost(Event event, String url, RequestParams params, T... type) throws Exception{
		JSONObject json = doRequest(event, url, params, true);
		return (T) (type.getClass().getComponentType() == String.class ? json.toString() : json);
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T doGet(Event event, String url, RequestParams params) throws Exception{
		return (T) doRequest(event, url, params, false);
	}
	
	private JSONObject doRequest(Event event, String url, RequestParams params, boolean post) throws Exception{
		if(params == null){
			params = new RequestParams();
		}
		addUrlCommonParams(event, url, params);
		event.addMapReturnParam("http_return_map_param", toMap(params));
		for(HttpInterceptHandler h : XApplication.getManagers(HttpInterceptHandler.class)){
			JSONObject json = h.onInterceptHandleHttp(this, event, url, params);
			if(json != null){
				event.addMapReturnParam("http_return_json", json);
				return json;
			}
		}
		return internalRequest(event, url, params, post);
	}
	
	/**
	 * Posts without asking the HttpInterceptHandler plugins; the common params are added again
	 * (the intercepters keep what is already there).
	 */
	public JSONObject internalPost(Event event, String url, RequestParams params) throws Exception{
		return internalRequest(event, url, params, true);
	}
	
	private JSONObject internalRequest(Event event, String url, RequestParams params, boolean post) throws Exception{
		String fixUrl = addUrlCommonParams(event, url, params);
		if(XHttpProviderParams.ForceHttp && fixUrl.startsWith("https:")){
			fixUrl = "http:" + fixUrl.substring(6);
		}
		XHttpProviderParams xp = new XHttpProviderParams(event, url, fixUrl, params);
		String result = post ? sHttpProvider.post(xp) : sHttpProvider.get(xp);
		event.addMapReturnParam("http_return_string", result);
		
		Exception fail = null;
		JSONObject json = null;
		if(TextUtils.isEmpty(result)){
			fail = event.getFailException() == null ? new Exception("no response:" + fixUrl) : event.getFailException();
		}else{
			try{
				json = new JSONObject(result);
				if(json.has("errorid")){
					fail = new XHttpException(json);
				}
			}catch(JSONException e){
				fail = event.getFailException() == null ? e : event.getFailException();
			}
		}
		if(fail != null){
			for(HttpResultErrorHandler h : XApplication.getManagers(HttpResultErrorHandler.class)){
				h.onHandleHttpResultError(event, url, params, result, fail);
			}
			if(fail instanceof XHttpException){
				onHandleXError(json);
			}
			throw fail;
		}
		
		event.addMapReturnParam("http_return_json", json);
		for(HttpResultHandler h : XApplication.getManagers(HttpResultHandler.class)){
			h.onHandleHttpResult(event, url, params, result, json);
		}
		// A CountDownLatch param (CountDownLatchUtils) holds the reply until the activity's
		// other requests have ended.
		CountDownLatch latch = event.findParam(CountDownLatch.class);
		if(latch != null){
			latch.await(30, TimeUnit.SECONDS);
		}
		return json;
	}
	
	/**
	 * A server error (the reply holds "errorid" and "error"). The default throws the
	 * XHttpException; when an override returns, the request throws it all the same.
	 */
	protected void onHandleXError(JSONObject jsonError) throws Exception{
		throw new XHttpException(jsonError);
	}
	
	/**
	 * Runs the HttpCommonParamsIntercepter plugins over the url and params, then signs the params
	 * when an http key is set. Returns the url to request.
	 */
	protected String addUrlCommonParams(Event event, String url, RequestParams params) throws Exception{
		for(HttpCommonParamsIntercepter i : XApplication.getManagers(HttpCommonParamsIntercepter.class)){
			url = i.onInterceptAddCommonParams(event, url, params);
		}
		String key = XApplication.getHttpKey();
		if(TextUtils.isEmpty(key)){
			key = SharedPreferenceDefine.getStringValue("http_key", null);
			if(!TextUtils.isEmpty(key)){
				XApplication.setHttpKey(key);
			}
		}
		if(!TextUtils.isEmpty(key)){
			if(TextUtils.isEmpty(params.getUrlParams("user"))){
				params.put("user", SharedPreferenceDefine.getStringValue("http_user", ""));
			}
			params.remove("sign");
			params.add("sign", buildSign(params, key));
		}
		return url;
	}
	
	/**
	 * Sends the offset of the XHttpPagination param (a load-more request) as "offset".
	 */
	protected void addOffset(RequestParams params, Event event){
		XHttpPagination p = event.findParam(XHttpPagination.class);
		if(p != null && p.getOffset() != null){
			params.put("offset", p.getOffset());
		}
	}
	
	/**
	 * MD5 (lower-case hex) of the params sorted by name, as "k1=v1&k2=v2...", followed by the key.
	 */
	public static String buildSign(RequestParams params, String key){
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>(params.getParamsList());
		Collections.sort(list, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
				int ret = lhs.getName().compareTo(rhs.getName());
				return ret != 0 ? ret : String.valueOf(lhs.getValue()).compareTo(String.valueOf(rhs.getValue()));
			}
		});
		StringBuilder sb = new StringBuilder();
		for(BasicNameValuePair p : list){
			if(sb.length() > 0){
				sb.append("&");
			}
			sb.append(p.getName()).append("=").append(p.getValue());
		}
		sb.append(key);
		try{
			StringBuilder hex = new StringBuilder();
			for(byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))){
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	private static HashMap<String, String> toMap(RequestParams params){
		HashMap<String, String> map = new HashMap<String, String>();
		for(BasicNameValuePair p : params.getParamsList()){
			map.put(p.getName(), p.getValue());
		}
		return map;
	}
	
	/**
	 * Keeps the login reply's "key" and "uid", also across restarts, until the user is released.
	 */
	private static class LoginKey implements LoginKeyHandler, UserReleaseListener{

		@Override
		public void onHandleLoginKey(Event event, JSONObject json) throws Exception {
			String key = json.optString("key");
			XApplication.setHttpKey(key);
			SharedPreferenceDefine.setStringValue("http_key", key);
			SharedPreferenceDefine.setStringValue("http_user", json.optString("uid"));
		}

		@Override
		public void onUserRelease(String userId) {
			SharedPreferenceDefine.setStringValue("http_key", "");
			SharedPreferenceDefine.setStringValue("http_user", "");
		}
	}
}
