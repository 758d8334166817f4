package com.garbenor.adapter;

/**
 * A {@link SetBaseAdapter} that can be hidden: while hidden it shows no items but keeps them.
 */
public abstract class HideableSetAdapter<T> extends SetBaseAdapter<T> implements Hideable{

	protected boolean mIsShow = true;
	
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
