package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;

/**
 * The refresh button of the offline page: the page has no look of its own, so a tab group that
 * loads directly reloads its first page.
 */
public class OffLineRefreshLookSubordinatePlugin extends RefreshLookSubordinatePlugin{

	public interface OffLineRefreshListener{
		public void reload();
		public boolean isDirectLoad();
	}

	private OffLineRefreshListener mListener;

	/**
	 * The listener is the activity itself, or else its parent; else none.
	 */
	public OffLineRefreshLookSubordinatePlugin setOffLineRefreshListener(Activity activity){
		if(activity instanceof OffLineRefreshListener){
			mListener = (OffLineRefreshListener) activity;
		}else if(activity.getParent() instanceof OffLineRefreshListener){
			mListener = (OffLineRefreshListener) activity.getParent();
		}
		return this;
	}

	@Override
	public void reload() {
		if(mListener != null && mListener.isDirectLoad()){
			mListener.reload();
		}else{
			super.reload();
		}
	}
}
