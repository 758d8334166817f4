package com.garbenor.common.pulltorefresh;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps unused views by view type for reuse.
 */
public class ViewTypeRecycler {

	private SparseArray<List<View>> mViews = new SparseArray<List<View>>();
	
	/**
	 * A kept view of the type, or null.
	 */
	public View obtainView(int viewType){
		List<View> views = mViews.get(viewType);
		if(views != null && !views.isEmpty()){
			return views.remove(views.size() - 1);
		}
		return null;
	}
	
	public void recycleView(int viewType, View view){
		List<View> views = mViews.get(viewType);
		if(views == null){
			views = new ArrayList<View>();
			mViews.put(viewType, views);
		}
		if(!views.contains(view)){
			views.add(view);
		}
	}
}
