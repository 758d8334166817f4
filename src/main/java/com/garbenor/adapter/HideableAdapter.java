package com.garbenor.adapter;

import android.widget.BaseAdapter;

/**
 * One row adapter that can be hidden: it has a single item while shown and none while hidden.
 */
public abstract class HideableAdapter extends BaseAdapter implements Hideable{

	protected boolean mIsShow = true;
	
	@Override
	public void setIsShow(boolean isShow){
		if(mIsShow != isShow){
			mIsShow = isShow;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean isShow(){
		return mIsShow;
	}
	
	@Override
	public int getCount() {
		return mIsShow ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
