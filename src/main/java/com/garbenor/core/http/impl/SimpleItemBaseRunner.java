package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A runner whose reply is parsed into items of a class. Extra lists (by key) and extra objects
 * (from the whole reply) are added as return params in the order they were added.
 */
public abstract class SimpleItemBaseRunner extends SimpleBaseRunner{
	
	protected final Class<?> mItemClass;
	
	private List<String> mListItemKeys;
	private List<Class<?>> mListItemClasses;
	private List<Class<?>> mItemClasses;

	public SimpleItemBaseRunner(String url, Class<?> itemClass) {
		super(url);
		mItemClass = itemClass;
	}
	
	public SimpleItemBaseRunner addListItemClass(String jsonKey, Class<?> itemClass){
		if(mListItemKeys == null){
			mListItemKeys = new ArrayList<String>();
			mListItemClasses = new ArrayList<Class<?>>();
		}
		mListItemKeys.add(jsonKey);
		mListItemClasses.add(itemClass);
		return this;
	}
	
	public SimpleItemBaseRunner addItemClass(Class<?> itemClass){
		if(mItemClasses == null){
			mItemClasses = new ArrayList<Class<?>>();
		}
		mItemClasses.add(itemClass);
		return this;
	}
	
	protected void handleExtendItems(Event event, JSONObject json) throws Exception{
		if(mListItemKeys != null){
			for(int i = 0;i < mListItemKeys.size();++i){
				event.addReturnParam(JsonParseUtils.parseArrays(json, mListItemKeys.get(i), mListItemClasses.get(i)));
			}
		}
		if(mItemClasses != null){
			for(Class<?> c : mItemClasses){
				event.addReturnParam(JsonParseUtils.buildObject(c, json));
			}
		}
	}
}
