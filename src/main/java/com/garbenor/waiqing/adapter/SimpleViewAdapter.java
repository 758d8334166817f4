package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;

/**
 * 只有一行，由布局生成，可隐藏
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
