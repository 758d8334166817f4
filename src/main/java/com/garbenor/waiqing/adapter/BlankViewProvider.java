/*
 * Supplies fixed-height blank rows for an InfoItemAdapter by passing each view request to a
 * BlankAdapter that is built with the same height and kept in sync with any background colour set
 * here.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public class BlankViewProvider implements FillItemViewProvider {

	int mHeight;
	int mBackgroundColor;
	BlankAdapter mBlankAdapter;
	
	public BlankViewProvider(int height){
		mHeight = height;
		mBlankAdapter = new BlankAdapter(height);
	}
	
	/**
	 * Stores the colour and also forwards it to the inner BlankAdapter, so rows it builds
	 * afterwards use it.
	 */
	public BlankViewProvider setBackgroundColor(int color){
		mBackgroundColor = color;
		mBlankAdapter.setBackgroundColor(color);
		return this;
	}
	
	@Override
	public View getView(int position, InfoItem infoItem, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		return mBlankAdapter.getView(position, convertView, parent);
	}

	@Override
	public boolean equals(Object o) {
		if(o == this) 
			return true;
		// isInstance also accepts subclasses of the runtime class.
		if(o == null || getClass().isInstance(o) == false){
			return false;
		}
		BlankViewProvider provider = (BlankViewProvider)o;
		// Only the height is compared, so providers that differ only in background colour count as
		// equal.
		return mHeight == provider.mHeight;
	}
	
}
