package com.garbenor.waiqing.ui.a.filteritem;

/**
 * Loads a filter's data and calls {@link #setLoadFilterDataEnd()} when done
 */
public abstract class FilterItemDataLoader {
	
	public interface OnLoadFilterDataListener{
		public void onLoadFilterDataEnd(FilterItem filterItem);
	}
	
	protected FilterItem mFilterItem;
	private OnLoadFilterDataListener mListener;
	private boolean mLoading;
	
	public final void loadFilterData(OnLoadFilterDataListener listener){
		mListener = listener;
		mLoading = true;
		onLoadFilterData();
	}
	
	public boolean isLoading(){
		return mLoading;
	}
	
	protected abstract void onLoadFilterData();
	
	protected final void setLoadFilterDataEnd(){
		mLoading = false;
		if(mListener != null){
			mListener.onLoadFilterDataEnd(mFilterItem);
		}
	}
}
