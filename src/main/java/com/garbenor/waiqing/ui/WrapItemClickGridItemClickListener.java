package com.garbenor.waiqing.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.GridAdapterWrapper;

/**
 * 把网格项点击转为{@link AdapterView.OnItemClickListener}的点击，position为被包装Adapter中的位置
 */
public class WrapItemClickGridItemClickListener implements GridAdapterWrapper.OnGridItemClickListener{
	
	private AdapterView.OnItemClickListener mListener;
	
	public WrapItemClickGridItemClickListener(AdapterView.OnItemClickListener listener){
		mListener = listener;
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position) {
		mListener.onItemClick(null, view, position, position);
	}
}
