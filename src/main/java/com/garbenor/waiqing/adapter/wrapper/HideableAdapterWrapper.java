package com.garbenor.waiqing.adapter.wrapper;

import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.Hideable;

/**
 * An adapter that can be hidden as a whole
 */
public class HideableAdapterWrapper extends AdapterWrapper implements Hideable{
	
	private boolean mIsShow = true;

	public HideableAdapterWrapper(ListAdapter adapter) {
		super(adapter);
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
	
	@Override
	public int getCount() {
		return mIsShow ? super.getCount() : 0;
	}
}
