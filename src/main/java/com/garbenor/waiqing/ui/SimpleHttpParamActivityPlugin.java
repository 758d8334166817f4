package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

import java.util.HashMap;

/**
 * Fixed request params
 */
public class SimpleHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{
	
	private HashMap<String, String> mValues = new HashMap<String, String>();
	
	public SimpleHttpParamActivityPlugin(String key,String value){
		mValues.put(key, value);
	}
	
	public SimpleHttpParamActivityPlugin addKeyValue(String key,String value){
		mValues.put(key, value);
		return this;
	}
	
	public String get(String key){
		return mValues.get(key);
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.putAll(mValues);
	}
}
