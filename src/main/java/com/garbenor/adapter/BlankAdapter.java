package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * One blank row of a fixed height, optionally with a background color; a spacer, not a row to tap.
 */
public class BlankAdapter extends HideableAdapter{

	private int mHeight;
	private int mBackgroundColor;
	
	public BlankAdapter(int height){
		mHeight = height;
	}
	
	public BlankAdapter setBackgroundColor(int color){
		mBackgroundColor = color;
		notifyDataSetChanged();
		return this;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new View(parent.getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		}
		convertView.setBackgroundColor(mBackgroundColor);
		return convertView;
	}
}
