package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts an application (add or modify) and returns the item built from the reply, then the reply.
 * When modifying, the id sent is kept if the reply has none.
 */
public class ApprovalAddRunner extends SimpleItemBaseRunner{

	public ApprovalAddRunner(String url, Class<?> cls) {
		super(url, cls);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		@SuppressWarnings("unchecked")
		HashMap<String, String> values = event.findParam(HashMap.class);
		RequestParams params = new RequestParams(values);
		JSONObject jsonObject = doPost(event, mUrl, params);
		String id = params.getUrlParams("id");
		if(!jsonObject.has("id") && !TextUtils.isEmpty(id)){
			jsonObject.put("id", id);
		}
		event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jsonObject));
		event.addReturnParam(jsonObject);
		event.setSuccess(true);
	}
}
