/*
 * A string-keyed map of arbitrary values, created on the first put, with unchecked typed reads.
 * Reads before any put return null, and getBooleanValue falls back to the default when the key is
 * missing.
 */
package com.garbenor.waiqing;

import java.util.HashMap;

public class HashValues {

	private HashMap<String, Object> mValues;
	
	public Object put(String key,Object value){
		if(mValues == null){
			mValues = new HashMap<String, Object>();
		}
		return mValues.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key){
		return mValues == null ? null : (T)mValues.get(key);
	}
	
	public boolean getBooleanValue(String key,boolean def){
		Boolean b = getValue(key);
		return b != null ? b : def;
	}
}
