/*
 * Compares HTTP results against a copied request. For each handled request whose params carry
 * com_id, it rebuilds the request with a fixed com_id and, once known, the user id, re-signs it
 * and posts it synchronously. Both the new response and the original result string then lose
 * servertime, sql_list and the non-array keys containing "id", and are compared as strings. A
 * match, or the first difference found by compareDiff, is shown as a toast; differences and failed
 * requests are written to the copyTest file log.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpResultHandler;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CopyDataTestHttpPlugin implements HttpResultHandler{
	
	/**
	 * Set only from the uid of a copied Login response; until then, copied requests keep the
	 * original user parameters.
	 */
	String mUserId;
	
	public CopyDataTestHttpPlugin(){
		LoginRunner.deleteCache();
	}
	
	@Override
	public void onHandleHttpResult(Event event, String url,
			RequestParams params, String ret, JSONObject json) {
		if(!TextUtils.isEmpty(params.getUrlParams("com_id"))){
			try {
				RequestParams newParam = new RequestParams();
				for(BasicNameValuePair bnvp:params.getParamsList()){
					newParam.add(bnvp.getName(), bnvp.getValue());
				}
				newParam.remove("com_id");
				newParam.add("com_id", "17266");
				if(!TextUtils.isEmpty(mUserId)){
					newParam.add("user", mUserId);
					if(!TextUtils.isEmpty(newParam.getUrlParams("uid"))){
						newParam.add("uid", mUserId);
					}
				}
				// The sign is removed and recomputed last, over the final parameter set, using the
				// application HTTP key.
				newParam.remove("sign");
				newParam.add("sign", XHttpRunner.buildSign(newParam, XApplication.getHttpKey()))
				;
				// A relative URL is resolved against the current server's base URL.
				String newUrl = (url.startsWith("http:") || url.startsWith("https:"))?url:(WQApplication.requestGetServerInfo().url + url);
				// SyncHttpClient runs the request and its callbacks on the calling thread, so this
				// handler blocks until a response arrives or the 10 s connect or 30 s response
				// timeout expires.
				AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
		        client.setConnectTimeout(10 * 1000);
		        client.setResponseTimeout(30 * 1000);
		        client.post(newUrl, newParam, new TextHttpResponseHandler() {
        			
    				@Override
    				public void onSuccess(int statusCode, Header[] headers,
    						String responseString) {
    					try{
	    					JSONObject userJson = new JSONObject(responseString);
	    					if(url.equals(URLUtils.Login)){
								mUserId = userJson.getString("uid");
							}
							userJson.remove("servertime");
							userJson.remove("sql_list");
	    					fixJSON(userJson);
	    					JSONObject wqJson = new JSONObject(ret);
	    					wqJson.remove("servertime");
	    					wqJson.remove("sql_list");
	    					fixJSON(wqJson);
	    					String result = "";
	    					if(userJson.toString().equals(wqJson.toString())){
	    						result = ":相同";
	    					}else{
	    						String rst = compareDiff(userJson, wqJson);
	    						result = "不同-" + rst;
	    						FileLogger.getInstance("copyTest").log(url+result);
	    					}
	    					ToastManager.getInstance().show(url+result);
    					}catch(Exception e){
    						e.printStackTrace();
    					}
    				}
    				@Override
    				public void onFailure(int statusCode, Header[] headers,
    						String responseString, Throwable e) {
    					try{
    						FileLogger.getInstance("copyTest").log(url+":请求错误-"+responseString);
    					}catch(Exception ee){
    						ee.printStackTrace();
    					}
    				}
    			});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Strips keys in place. Arrays are walked and each element is fixed as a JSONObject; any other
     * value is removed when its key contains "id", for example "uid", "com_id" or "width". Keys
     * are copied to a list first because entries are removed during the loop. An array element
     * that is not an object throws; the exception is caught for that key, and the key is kept.
     */
    private void fixJSON(JSONObject json){
		Iterator<String> keys = json.keys();
		List<String> list = new ArrayList<String>();
		while(keys.hasNext()){
			String key = keys.next();
			list.add(key);
		}
		for(String key:list){
			try {
				Object obj = json.get(key);
				if(obj instanceof JSONArray){
					JSONArray JSONArray = (JSONArray)obj;
					for(int i=0;i<JSONArray.length();i++){
						JSONObject subJson = JSONArray.getJSONObject(i);
						fixJSON(subJson);
					}
				}else{
					if(key.contains("id")){
						json.remove(key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Walks both key iterators in step, so it relies on both objects having the same key order,
	 * and returns a description of the first difference, or "" when none is found. Array values
	 * are compared element by element through recursion, then every value, arrays included, is
	 * compared by its string form.
	 */
	private String compareDiff(JSONObject userJson,JSONObject wqJson) throws Exception{
		String result = "";
		Iterator<String> keys = userJson.keys();
		Iterator<String> keys2 = wqJson.keys();
		while(keys.hasNext()){
			String srcKey = keys.next();
			if(!keys2.hasNext()){
				return "dstHasKey:"+srcKey+",srcNo";
			}
			String dstKey = keys2.next();
			if(!srcKey.equals(dstKey)){
				return"dstKey:"+srcKey+",srcKey:"+dstKey;
			}
			if((userJson.get(srcKey) instanceof JSONArray) && (wqJson.get(dstKey) instanceof JSONArray)){
				JSONArray userJSONArray = userJson.getJSONArray(srcKey);
				JSONArray wqJSONArray = wqJson.getJSONArray(dstKey);
				for(int i=0;i<userJSONArray.length();i++){
					JSONObject userSubJson = userJSONArray.getJSONObject(i);
					if(wqJSONArray.length()<=i){
						return "dstHasValue:"+userSubJson.toString()+",srcNo";
					}
					JSONObject wqSubJson = wqJSONArray.getJSONObject(i);
					result = compareDiff(userSubJson, wqSubJson);
					if(!TextUtils.isEmpty(result)){
						return result;
					}
				}
			}
			String srcValue = userJson.getString(srcKey);
			String dstValue = wqJson.getString(dstKey);
			if(!TextUtils.equals(srcValue, dstValue)){
				return "dstValue:"+srcValue+",srcValue:"+dstValue;
			}
		}
		return "";
	}
}
