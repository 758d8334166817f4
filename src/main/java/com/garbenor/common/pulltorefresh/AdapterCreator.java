package com.garbenor.common.pulltorefresh;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.core.XEndlessAdapter;

/**
 * Makes the adapters of a pull-to-refresh list.
 */
public interface AdapterCreator {
	public ListAdapter onCreateAdapter();
	
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter);
	
	/**
	 * Null for no animation.
	 */
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter);
}
