package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SimpleModifyRunner extends SimpleItemBaseRunner{

	/**
	 * Defaults to "id"; it is read from both the response and the request params.
	 */
	private String mIdKey = "id";
	private boolean mModifyItemFromParam;
	
	public SimpleModifyRunner(String url, Class<?> cls) {
		super(url, cls);
	}

	public SimpleModifyRunner setIdKey(String key){
		mIdKey = key;
		return this;
	}
	
	public SimpleModifyRunner setModifyItemFromParam(boolean modify){
		mModifyItemFromParam = modify;
		return this;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = 
				new RequestParams(event.findParam(HashMap.class));
		// Read before the post; when present, response fields are parsed into this existing object
		// instead of a new one.
		Object itemOld = null;
		if(mModifyItemFromParam && mItemClass != null){
			itemOld = event.findParam(mItemClass);
		}
		JSONObject jsonObject = doPost(event, mUrl, params);
		if(mItemClass != null){
			// If the server omits the id, the id sent in the request is copied in, so the returned
			// item keeps its id.
			if(!jsonObject.has(mIdKey)){
				jsonObject.put(mIdKey, params.getUrlParams(mIdKey));
			}
			if(itemOld == null){
				event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jsonObject));
			}else{
				event.addReturnParam(JsonParseUtils.parseAll(jsonObject, itemOld));
			}
		}
		event.addReturnParam(jsonObject);
		event.setSuccess(true);
	}
	

}
