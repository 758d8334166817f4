package com.garbenor.common.pulltorefresh;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.core.XEndlessAdapter;

/**
 * Gives a made adapter, a plain endless adapter and no animation.
 */
public class SimpleAdapterCreator implements AdapterCreator{

	private Context mContext;
	private ListAdapter mAdapter;
	
	public SimpleAdapterCreator(Context context, ListAdapter adapter){
		mContext = context;
		mAdapter = adapter;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter;
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		return new XEndlessAdapter(mContext, adapter);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter) {
		return null;
	}
}
