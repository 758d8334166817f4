package com.garbenor.waiqing.adapter.wrapper;

import android.widget.ListAdapter;

import com.garbenor.adapter.Hideable;

/**
 * Always adds a top view first; the top view can be hidden
 */
public abstract class HeadViewAdapterWrapper extends AutoTopAdapterWrapper implements Hideable{
	
	private boolean mIsShow = true;

	public HeadViewAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}
	
	@Override
	protected boolean hasTop() {
		return mIsShow;
	}

	@Override
	public void setIsShow(boolean isShow) {
		if(mIsShow != isShow){
			mIsShow = isShow;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
}
