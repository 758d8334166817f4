package com.garbenor.common;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

import java.util.HashMap;

/**
 * Removes the item whose id a successful delete event sent (its "id" http param, else its
 * first param).
 */
public class DeleteItemActivityEventHandler implements BaseActivity.ActivityEventHandler{

	private SetBaseAdapter<?> mAdapter;
	
	public DeleteItemActivityEventHandler(SetBaseAdapter<?> adapter){
		mAdapter = adapter;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			String id = null;
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) event.getMapReturnParam("http_return_map_param");
			if(map != null){
				id = map.get("id");
			}
			if(TextUtils.isEmpty(id)){
				Object param = event.getParamAtIndex(0);
				if(param instanceof String){
					id = (String)param;
				}
			}
			if(!TextUtils.isEmpty(id)){
				mAdapter.removeItemById(id);
			}
		}
	}
}
