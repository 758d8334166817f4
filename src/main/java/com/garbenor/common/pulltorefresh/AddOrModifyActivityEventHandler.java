package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * Puts the item that a successful add or modify event returns into the adapter: it replaces the
 * equal item, else it is added at the top (or at the end).
 */
public class AddOrModifyActivityEventHandler<T> implements BaseActivity.ActivityEventHandler{

	private SetBaseAdapter<T> mAdapter;
	private Class<T> mItemClass;
	private boolean mIsAddToLast;
	
	public AddOrModifyActivityEventHandler(SetBaseAdapter<T> adapter, Class<T> itemClass){
		mAdapter = adapter;
		mItemClass = itemClass;
	}
	
	public AddOrModifyActivityEventHandler<T> setIsAddToLast(boolean last){
		mIsAddToLast = last;
		return this;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			T item = event.findReturnParam(mItemClass);
			if(item != null){
				if(mAdapter.contains(item)){
					mAdapter.updateItem(item);
				}else if(mIsAddToLast){
					mAdapter.addItem(item);
				}else{
					mAdapter.addItem(0, item);
				}
			}
		}
	}
}
