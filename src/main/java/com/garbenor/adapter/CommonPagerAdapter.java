package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that works like a list adapter: pages come from {@link #getView}, and the views
 * of destroyed pages are given back to it as convertView.
 */
public abstract class CommonPagerAdapter extends PagerAdapter{

	private SparseArray<View> mMapPosToView = new SparseArray<View>();
	private List<View> mRecycleViews = new ArrayList<View>();
	
	protected abstract View getView(View convertView, int position, ViewGroup parent);
	
	/**
	 * The view of a page that is instantiated now, or null.
	 */
	public View findViewFromPos(int position){
		return mMapPosToView.get(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mRecycleViews.isEmpty() ? null : mRecycleViews.remove(0);
		View view = getView(convertView, position, container);
		container.addView(view);
		mMapPosToView.put(position, view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		container.removeView(view);
		if(mMapPosToView.get(position) == view){
			mMapPosToView.remove(position);
		}
		mRecycleViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
