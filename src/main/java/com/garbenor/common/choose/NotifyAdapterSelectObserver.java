package com.garbenor.common.choose;

import android.widget.BaseAdapter;

/**
 * Redraws an adapter whenever the selection changes.
 */
public class NotifyAdapterSelectObserver<T> implements SelectObserver<T>{

	private BaseAdapter mAdapter;
	
	public NotifyAdapterSelectObserver(BaseAdapter adapter){
		mAdapter = adapter;
	}
	
	@Override
	public void onSelectChanged(Selectable<T> selectable) {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
}
