/*
 * Reports a data context as empty whenever the wrapped adapter has no rows; the DataContext
 * argument itself is never inspected.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.DataContext;

public class AdapterDataContextEmptyChecker implements DataContextEmptyChecker{
	
	private BaseAdapter mAdapter;
	
	public AdapterDataContextEmptyChecker(BaseAdapter adapter){
		mAdapter = adapter;
	}

	@Override
	public boolean onCheckEmpty(DataContext dc) {
		return mAdapter.getCount() <= 0;
	}

}
