package com.garbenor.waiqing.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.GridAdapterWrapper;

/**
 * Turns a grid item click into an {@link AdapterView.OnItemClickListener} click; position is within the wrapped adapter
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
