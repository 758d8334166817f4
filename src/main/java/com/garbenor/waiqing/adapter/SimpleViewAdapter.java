package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;

/**
 * A single row inflated from a layout, can be hidden
 */
public class SimpleViewAdapter extends HideableAdapter{
	
	private int mLayoutId;
	
	public SimpleViewAdapter(int layoutId){
		mLayoutId = layoutId;
	}
	
	protected void onViewCreated(View v){
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), mLayoutId);
			onViewCreated(convertView);
		}
		return convertView;
	}
}
