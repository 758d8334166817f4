package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

import org.json.JSONObject;

/**
 * Told of every successful reply (the raw text and its JSON).
 */
public interface HttpResultHandler extends AppBaseListener{
	public void onHandleHttpResult(Event event, String url, RequestParams params, String result, JSONObject json);
}
