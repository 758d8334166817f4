package com.garbenor.waiqing.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
		// the grid is the adapter view: its adapter (the wrapper) gives the wrapped adapter's item at position
		ListView grid = new ListView(view.getContext());
		grid.setAdapter(wrapper);
		mListener.onItemClick(grid, view, position, wrapper.getItemId(position));
		grid.setAdapter(null);
	}
}
