package com.garbenor.core.http.impl;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts the HashMap param (with the offset of a load-more request) and returns, in order: the
 * items of the list under the list key ("list" by default), the extra lists and items, a
 * HttpPageParam when the reply has "hasmore", the reply JSON and the providers' params.
 */
public class SimpleGetListRunner<T> extends SimpleItemBaseRunner{
	
	private String mJsonListKey = "list";

	public SimpleGetListRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
	}
	
	public SimpleGetListRunner<T> jsonListKey(String jsonListKey){
		mJsonListKey = jsonListKey;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		request(buildParams(event), event);
	}
	
	protected RequestParams buildParams(Event event){
		return new RequestParams(event.findParam(HashMap.class));
	}
	
	protected void request(RequestParams params, Event event) throws Exception{
		addOffset(params, event);
		JSONObject json = doPost(event, mUrl, params);
		event.setSuccess(onHandleReturnParam(event, json));
	}
	
	/**
	 * Adds the return params; the result is the event's success.
	 */
	protected boolean onHandleReturnParam(Event event, JSONObject json) throws Exception{
		event.addReturnParam(JsonParseUtils.parseArrays(json, mJsonListKey, mItemClass));
		handleExtendItems(event, json);
		if(json.has("hasmore")){
			event.addReturnParam(new HttpPageParam(json));
		}
		event.addReturnParam(json);
		handleEventReturnParamProvider(json, event);
		return true;
	}
}
