package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

import org.json.JSONObject;

/**
 * Asked before a request is sent; a non-null reply is used instead of the server's.
 */
public interface HttpInterceptHandler extends AppBaseListener{
	public JSONObject onInterceptHandleHttp(XHttpRunner runner, Event event, String url, RequestParams params) throws Exception;
}
