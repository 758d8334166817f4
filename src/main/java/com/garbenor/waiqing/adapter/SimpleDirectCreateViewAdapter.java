package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;

/**
 * A single row whose view is made at once, so its widgets can be used directly
 */
public class SimpleDirectCreateViewAdapter extends HideableAdapter{
	
	private View mView;
	
	public SimpleDirectCreateViewAdapter(Context context,int layoutId){
		mView = SystemUtils.inflate(context, layoutId);
	}
	
	public View findViewById(int id){
		return mView.findViewById(id);
	}
	
	public View getView(){
		return mView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mView;
	}
}
