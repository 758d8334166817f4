package com.garbenor.core.http;

import java.util.HashMap;

/**
 * Builds the HashMap of http params that runners send. A Boolean is sent as "1"/"0".
 */
public class HttpMapValueBuilder {
	
	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public HttpMapValueBuilder put(String key, Object value){
		if(value instanceof Boolean){
			mValues.put(key, ((Boolean) value) ? "1" : "0");
		}else{
			mValues.put(key, value == null ? null : String.valueOf(value));
		}
		return this;
	}
	
	public HashMap<String, String> build(){
		return mValues;
	}
}
