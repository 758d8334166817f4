package com.garbenor.core.http.impl;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gets one item: param 0, when it is a String, goes under the id key ("id" by default) with the
 * HashMap param. Returns, in order: the item (built from the reply, or from its object under the
 * sub key), the extra lists and items, the reply JSON and the providers' params.
 */
public class SimpleGetDetailRunner extends SimpleItemBaseRunner{
	
	protected String mIdHttpKey = "id";
	private String mSubJsonKey;

	public SimpleGetDetailRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
	}
	
	public SimpleGetDetailRunner setIdHttpKey(String key){
		mIdHttpKey = key;
		return this;
	}
	
	public SimpleGetDetailRunner setSubJsonKey(String key){
		mSubJsonKey = key;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		Object id = event.getParamAtIndex(0);
		if(id instanceof String){
			params.add(mIdHttpKey, (String) id);
		}
		JSONObject json = doGet(event, mUrl, params);
		event.addReturnParam(JsonParseUtils.buildObject(mItemClass, getItemJSONObject(json, params)));
		handleExtendItems(event, json);
		event.addReturnParam(json);
		handleEventReturnParamProvider(json, event);
		event.setSuccess(true);
	}
	
	/**
	 * The item's JSON; it gets the requested id as "id" when it has none.
	 */
	protected JSONObject getItemJSONObject(JSONObject json, RequestParams params) throws Exception{
		JSONObject item = TextUtils.isEmpty(mSubJsonKey) ? json : json.getJSONObject(mSubJsonKey);
		String id = params.getUrlParams(mIdHttpKey);
		if(!item.has("id") && !TextUtils.isEmpty(id)){
			item.put("id", id);
		}
		return item;
	}
}
