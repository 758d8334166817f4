/*
 * Keeps one View per pager position. instantiateItem builds a page through the subclass's getView
 * on the first request for that position and adds it to the container only if it has no parent
 * yet. After that it only toggles the page's visibility, so destroyItem hides pages instead of
 * detaching them.
 */
package com.garbenor.waiqing.ui.a.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends PagerAdapter{
	
	private SparseArray<View> mMapPosToView = new SparseArray<View>();
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { 
	    ((View) object).setVisibility(View.GONE);
	}
	
	/**
	 * Takes the cached page out of its parent and out of the cache, so the next instantiateItem
	 * for this position builds it again.
	 */
	public void remove(int position){
		View view = mMapPosToView.get(position);
		if(view != null && view.getParent() instanceof ViewGroup){
			((ViewGroup) view.getParent()).removeView(view);
		}
		mMapPosToView.remove(position);
	}
	
	public View findView(int position){
		return mMapPosToView.get(position);
	}
	
	protected abstract View getView(int position);
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		View view = mMapPosToView.get(position);
		if(view == null){
			view = getView(position);
			mMapPosToView.put(position, view);
			if(view.getParent() == null){
				container.addView(view);
			}
		}
		view.setVisibility(View.VISIBLE);
		return view;
    } 

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public int getCount() {
		// Zero pages unless a subclass overrides getCount.
		return 0;
	}
}
