package com.garbenor.core.http.impl;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts param 0, when it is a String, under the id key ("id" by default) with the HashMap param,
 * and returns the reply JSON.
 */
public class SimpleIdRunner extends SimpleRunner{
	
	protected String mIdHttpKey = "id";

	public SimpleIdRunner(String url) {
		super(url);
	}
	
	public SimpleIdRunner setIdHttpKey(String key){
		mIdHttpKey = key;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		Object id = event.getParamAtIndex(0);
		if(id instanceof String){
			params.put(mIdHttpKey, (String) id);
		}
		JSONObject json = doPost(event, mUrl, params);
		event.addReturnParam(json);
		handleEventReturnParamProvider(json, event);
		event.setSuccess(true);
	}
}
