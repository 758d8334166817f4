package com.garbenor.core.http.impl;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts the HashMap param and returns the reply JSON.
 */
public class SimpleRunner extends SimpleBaseRunner{

	public SimpleRunner(String url) {
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject json = doPost(event, mUrl, new RequestParams(event.findParam(HashMap.class)));
		event.addReturnParam(json);
		handleEventReturnParamProvider(json, event);
		event.setSuccess(true);
	}
}
