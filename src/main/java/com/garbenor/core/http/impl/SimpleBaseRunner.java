package com.garbenor.core.http.impl;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A runner for one url, by default registered under the url as event code. Params added with
 * addParam go with every request of the runner.
 */
public abstract class SimpleBaseRunner extends XHttpRunner{
	
	public interface EventReturnParamProvider{
		/**
		 * A non-null result is added as a return param.
		 */
		public Object onBuildReturnParam(JSONObject jsonObject, Event event);
	}
	
	protected final String mUrl;
	
	private List<EventReturnParamProvider> mEventReturnParamProviders;
	
	private HashMap<String, String> mParams;

	public SimpleBaseRunner(String url){
		mUrl = url;
	}
	
	public void register(){
		register(mUrl);
	}
	
	public void register(String code){
		AndroidEventManager.getInstance().registerEventRunner(code, this);
	}
	
	public SimpleBaseRunner addParam(String key, String value){
		if(mParams == null){
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
		return this;
	}
	
	@Override
	protected <T> T doPost(Event event, String url, RequestParams params, T... type) throws Exception {
		return super.doPost(event, url, addParams(params), type);
	}
	
	@Override
	protected <T> T doGet(Event event, String url, RequestParams params) throws Exception {
		return super.doGet(event, url, addParams(params));
	}
	
	private RequestParams addParams(RequestParams params){
		if(mParams != null){
			if(params == null){
				params = new RequestParams();
			}
			for(Map.Entry<String, String> e : mParams.entrySet()){
				params.put(e.getKey(), e.getValue());
			}
		}
		return params;
	}
	
	public SimpleBaseRunner addEventReturnParamProvider(EventReturnParamProvider provider){
		if(mEventReturnParamProviders == null){
			mEventReturnParamProviders = new ArrayList<EventReturnParamProvider>();
		}
		mEventReturnParamProviders.add(provider);
		return this;
	}
	
	protected void handleEventReturnParamProvider(JSONObject jsonObject, Event event){
		if(mEventReturnParamProviders != null){
			for(EventReturnParamProvider p : mEventReturnParamProviders){
				Object o = p.onBuildReturnParam(jsonObject, event);
				if(o != null){
					event.addReturnParam(o);
				}
			}
		}
	}
}
