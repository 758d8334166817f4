package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts the HashMap request param, then returns the parsed item (if an item class is set) followed
 * by the raw response JSON.
 */
public class SimpleAddRunner<T> extends SimpleItemBaseRunner{

	private boolean					mUseParamSetValue;
	private List<HttpParamActivityPlugin> mSetValuePlugins;
	
	public SimpleAddRunner(String url, Class<T> cls) {
		super(url, cls);
	}
	
	public SimpleAddRunner<T> useParamSetValue(boolean value){
		mUseParamSetValue = value;
		return this;
	}
	
	public SimpleAddRunner<T> addSetValuePlugin(HttpParamActivityPlugin p){
		if(mSetValuePlugins == null){
			mSetValuePlugins = new ArrayList<HttpParamActivityPlugin>();
		}
		mSetValuePlugins.add(p);
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> mapParams = event.findParam(HashMap.class);
		RequestParams params = new RequestParams(mapParams);
		JSONObject jsonObject = doPost(event, mUrl, params);
		if(mItemClass != null){
			// When enabled, the sent params and any plugin-supplied params are written into the
			// response JSON before parsing, so the built item carries fields the server did not
			// echo back.
			if(mUseParamSetValue){
				WUtils.safePutMapToJsonObject(jsonObject, mapParams);
				if(mSetValuePlugins != null){
					HashMap<String, String> extraParams = new HashMap<String, String>();
					for(HttpParamActivityPlugin p:mSetValuePlugins){
						p.onAddHttpParam(extraParams);
					}
					WUtils.safePutMapToJsonObject(jsonObject, extraParams);
				}
			}
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jsonObject));
		}
		// Always added, after the item, so callers see the item first and then the JSON.
		event.addReturnParam(jsonObject);
		event.setSuccess(true);
	}
	

}
