/*
 * After a successful event, takes the id from the request parameters returned under
 * "http_return_map_param" and finds the first adapter item whose getId() equals it. The subclass
 * updates that item in onRefresh, and the adapter is redrawn only when onRefresh returns true.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;

import java.util.HashMap;

public abstract class ItemRefreshActivityEventHandler<T extends IDProtocol> implements BaseActivity.ActivityEventHandler{

	protected SetBaseAdapter<T> 	mAdapter;
	private String					mIdHttpKey = "id";
	
	public ItemRefreshActivityEventHandler(SetBaseAdapter<T> adapter){
		mAdapter = adapter;
	}
	
	public ItemRefreshActivityEventHandler<T> setIdHttpKey(String key){
		mIdHttpKey = key;
		return this;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			@SuppressWarnings("unchecked")
			HashMap<String, String> paramMap = (HashMap<String, String>) event.getMapReturnParam("http_return_map_param");
			String id = paramMap.get(mIdHttpKey);
			// A null or empty id skips the lookup.
			if(TextUtils.isEmpty(id) == false){
				for(T t : mAdapter.getAllItem()){
					if(t.getId().equals(id)){
						if(onRefresh(t, event)){
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}

	protected abstract boolean onRefresh(T t,Event event);
}
