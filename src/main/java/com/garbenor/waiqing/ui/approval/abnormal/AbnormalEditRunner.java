/*
 * Fetches one attendance-exception record with an HTTP GET, optionally adding a string id under
 * the configured key. It parses the selected JSON item into the item class and returns that object
 * first and the full response last.
 */
package com.garbenor.waiqing.ui.approval.abnormal;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AbnormalEditRunner extends SimpleGetDetailRunner{

	public AbnormalEditRunner(String eventCode,Class<?> clazz) {
		super(eventCode,clazz);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params;
		Object arg = event.getParamAtIndex(0);
		JSONObject jsonObject;
		// A first parameter that is null or not a String sends only the HashMap parameters. A
		// String is added under mIdHttpKey, so "42" becomes presence_id=42 when the key is
		// presence_id.
		if(arg==null||!(arg instanceof String)){
			params = new RequestParams(event.findParam(HashMap.class));
			jsonObject = doGet(event, mUrl, params);
		}else{
			String id = (String)arg;
			params = new RequestParams(event.findParam(HashMap.class));
			params.add(mIdHttpKey, id);
			jsonObject = doGet(event, mUrl, params);
		}
		
		JSONObject itemJsonObject = getItemJSONObject(jsonObject, params);
		Object obj = JsonParseUtils.buildObject(mItemClass, itemJsonObject);
		event.addReturnParam(obj);
		
		handleExtendItems(event, jsonObject);
		
		event.addReturnParam(jsonObject);
		event.setSuccess(true);
	
	}
}
