/*
 * Once an event succeeds, writes a fixed field value into the adapter item whose id is the event's
 * String parameter, then refreshes the list. The value goes both into the item's property map via
 * JSON and into the same-named Java field by reflection.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class UpdateItemFieldActivityEventHandler implements BaseActivity.ActivityEventHandler{

	private SetBaseAdapter<? extends BaseItem> mAdapter;
	private String mFieldName;
	private String mFieldValue;
	
	public UpdateItemFieldActivityEventHandler(
			SetBaseAdapter<? extends BaseItem> adapter,
			String fieldName,String fieldValue){
		mAdapter = adapter;
		mFieldName = fieldName;
		mFieldValue = fieldValue;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			String id = event.findParam(String.class);
			if(!TextUtils.isEmpty(id)){
				BaseItem item = (BaseItem) mAdapter.getItemById(id);
				if(item != null){
					try {
						JSONObject jsonObject = new JSONObject();
						// The value is always stored as a String, whatever the field's type.
						jsonObject.put(mFieldName, mFieldValue);
						item.mPropertys.setValues(jsonObject);
						// getDeclaredField only looks at fields declared on the item's runtime
						// class, not inherited ones. A missing field throws, and the catch logs it
						// after mPropertys has already been updated, skipping the refresh.
						Field field = item.getClass().getDeclaredField(mFieldName);
						JsonParseUtils.parseField(field, jsonObject, item);
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
