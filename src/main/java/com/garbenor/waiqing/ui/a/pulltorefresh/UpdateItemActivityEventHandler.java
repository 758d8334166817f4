/*
 * Keeps an adapter's item current after an activity event. On success, it replaces that item
 * through updateItem; failed events or events without a return value of the item class leave the
 * adapter unchanged.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

public class UpdateItemActivityEventHandler<T> implements BaseActivity.ActivityEventHandler{
	
	private Class<T> mItemClass;
	private SetBaseAdapter<T> mAdapter;

	public UpdateItemActivityEventHandler(SetBaseAdapter<T> adapter,Class<T> clazz) {
		mAdapter = adapter;
		mItemClass = clazz;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity ba) {
		if(event.isSuccess()){
			T item = event.findReturnParam(mItemClass);
			if(item != null){
				mAdapter.updateItem(item);
			}
		}
	}

}
