/*
 * A serializable key-value bag backed by a JSONObject. Its typed getters return a default instead
 * of throwing, and its writers swallow JSON errors. Objects built by getObject are kept in a side
 * cache by key. Every write path (put, setValues, putValues, remove, clear) drops the cache entry
 * for each key it touches, so the next read rebuilds it from JSON. Java serialization stores only
 * the JSON text, so the cache never travels with the object.
 */
package com.garbenor.waiqing;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Propertys implements Serializable{

	private static final long serialVersionUID = 1L;

	private JSONObject mValues = new JSONObject();
	
	/**
	 * Created lazily by addCache; null means nothing is cached yet.
	 */
	private HashMap<String, Object> mCache;
	
	public Propertys(){
		mValues = new JSONObject();
	}
	
	public Propertys(Map<String, String> map){
		mValues = new JSONObject(map);
	}
	
	public Propertys(JSONObject json){
		// Wraps the given object directly, so later changes through either reference show in both.
		mValues = json;
	}
	
	/**
	 * Writes a single string, the JSON text; readObject reads it back in the same shape.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeObject(mValues.toString());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		Object value = in.readObject();
		try {
			// Text that fails to parse yields an empty bag rather than failing deserialization.
			mValues = new JSONObject(value.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mValues = new JSONObject();
		}
	}
	
	public void clear(){
		mValues = new JSONObject();
		// The cache is dropped along with the values so no stale object survives.
		mCache = null;
	}
	
	public void setValues(Propertys propertys){
		setValues(propertys.mValues);
	}
	
	public void setValues(JSONObject json){
		Iterator<String> i = json.keys();
		
		// An exception stops the merge partway; keys already copied stay.
		try {
			while(i.hasNext()){
				String key = i.next();
				// Null values in the source are skipped, so they never overwrite existing ones;
				// merging {a:null,b:2} into {a:1} gives {a:1,b:2}.
				if(!json.isNull(key)){
					this.mValues.put(key, json.get(key));
					
					removeCache(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void putValues(HashMap<String, String> map){
		try {
			for(Map.Entry<String, String> entry : map.entrySet()){
				this.mValues.put(entry.getKey(), entry.getValue());
				removeCache(entry.getKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasValue(String key){
		return mValues.has(key);
	}
	
	public String getStringValue(String key){
		String ret = null;
		try{
			// Missing keys and JSON null both give Java null, not the text null.
			if(!mValues.isNull(key)){
				ret = mValues.getString(key);
			}
		}catch(Exception e){}
		return ret;
	}
	
	public long getLongValue(String key){
		long ret = 0;
		try{
			// getLong coerces numbers and numeric strings; anything else, or a missing key, leaves
			// 0.
			ret = mValues.getLong(key);
		}catch(Exception e){}
		return ret;
	}
	
	public int getIntValue(String key,int defaultValue){
		int ret = defaultValue;
		try{
			ret = mValues.getInt(key);
		}catch(Exception e){}
		return ret;
	}
	
	public int getIntValue(String key){
		return getIntValue(key,0);
	}
	
	public float getFloatValue(String key){
		double ret = 0;
		try{
			ret = mValues.getDouble(key);
		}catch(Exception e){}
		// Read as a double and narrowed, so precision beyond float is lost.
		return (float) ret;
	}
	
	public double getDoubleValue(String key,double defaultValue){
		double ret = defaultValue;
		try{
			ret = mValues.getDouble(key);
		}catch(Exception e){}
		return ret;
	}
	
	public double getDoubleValue(String key){
		return getDoubleValue(key,0);
	}
	
	public boolean getBooleanValue(String key){
		return WUtils.safeGetBoolean(mValues, key);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key,Class<T> cls){
		T t = null;
		// A cached value is used only if it is an instance of the requested class; otherwise it is
		// rebuilt and the cache entry replaced.
		if(mCache != null){
			Object obj = mCache.get(key);
			if(obj != null && cls.isInstance(obj)){
				t = (T) obj;
			}
		}
		
		if(t == null){
			try {
				JSONObject json = getJSONObject(key);
				// If no JSON object can be obtained for the key, null is returned and nothing is
				// cached.
				if(json != null){
					t = JsonParseUtils.buildObject(cls, json);
					addCache(key, t);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t;
	}
	
	public JSONObject getJSONObject(String key){
		JSONObject json = null;
		try{
			json = JsonParseUtils.getJSONObject(mValues, key);
		}catch(Exception e){}
		return json;
	}
	
	public JSONArray getJSONArray(String key){
		JSONArray json = null;
		try{
			json = JsonParseUtils.getJSONArray(mValues, key);
		}catch(Exception e){}
		return json;
	}
	
	public Object get(String key){
		Object obj = null;
		try {
			obj = mValues.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Returns the live backing object; writes made through it skip the cache invalidation done by
	 * the put methods.
	 */
	public JSONObject getJSONObject(){
		return mValues;
	}
	
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getListValue(String key,Class<? extends T> cls){
		List<T> list = (List<T>) JsonParseUtils.parseArrays(mValues, key, cls);
		// Returns the parsed list itself when it is already an ArrayList, otherwise a copy of it.
		if(list instanceof ArrayList){
			return (ArrayList<T>) list;
		}else{
			return new ArrayList<T>(list);
		}
	}
	
	public <T> T toObject(Class<T> cls){
		T obj = null;
		try {
			obj = JsonParseUtils.buildObject(cls, mValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public HashMap<String, String> toMap(){
		return JsonParseUtils.safePutJsonObjectToMap(null, mValues);
	}
	
	public void put(String key,boolean value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key,long value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key,double value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key,String value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key,JSONObject value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key,JSONArray value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Catch-all overload; like the typed ones above, it stores the value and then drops the cached
	 * object for the key.
	 */
	public void put(String key,Object value){
		try {
			mValues.put(key, value);
			removeCache(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Object remove(String key){
		// Returns the removed value, or null when the key was absent.
		Object o = mValues.remove(key);
		removeCache(key);
		return o;
	}
	
	@Override
	public String toString() {
		return mValues.toString();
	}
	
	private void addCache(String key,Object obj){
		if(mCache == null){
			mCache = new HashMap<String, Object>();
		}
		mCache.put(key, obj);
	}
	
	/**
	 * Invalidates only this key; other cached objects are kept.
	 */
	private void removeCache(String key){
		if(mCache != null){
			mCache.remove(key);
		}
	}
	
}
