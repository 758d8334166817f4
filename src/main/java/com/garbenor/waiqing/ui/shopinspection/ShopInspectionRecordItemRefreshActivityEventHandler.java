/*
 * Keeps an adapter of inspection records in step with finished events. On success it takes the
 * record id from the event's HashMap result, finds the matching item, and overwrites it from the
 * returned JSONObject before redrawing the list.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.a.pulltorefresh.ItemRefreshActivityEventHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class ShopInspectionRecordItemRefreshActivityEventHandler extends ItemRefreshActivityEventHandler<ShopInspectionRecord>{
	
	public ShopInspectionRecordItemRefreshActivityEventHandler(SetBaseAdapter<ShopInspectionRecord> adapter) {
		super(adapter);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			String signId = (String) event.findReturnParam(HashMap.class).get("id");
			if(TextUtils.isEmpty(signId)){
				return;
			}
			for(ShopInspectionRecord shopInspectionRecord:mAdapter.getAllItem()){
				if(shopInspectionRecord.getId().equals(signId)){
					// onRefresh here always returns false, so the loop stops at the first record
					// with that id. An event without a JSONObject leaves that item untouched.
					if(onRefresh(shopInspectionRecord,event)){
						return;
					}
					break;
				}
			}
		}
	}

	@Override
	protected boolean onRefresh(ShopInspectionRecord t, Event event) {
		JSONObject joReturn = event.findReturnParam(JSONObject.class);
		if(joReturn != null){
			t.set(joReturn);
			mAdapter.notifyDataSetChanged();
		}
		return false;
	}
	
}
