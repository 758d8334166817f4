package com.garbenor.common.pulltorefresh;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty when all of its adapters are.
 */
public class SimpleAdapterEmptyChecker implements AdapterEmptyChecker{

	private List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();
	
	public SimpleAdapterEmptyChecker(){
	}
	
	public SimpleAdapterEmptyChecker(ListAdapter adapter){
		addCheckAdapter(adapter);
	}
	
	public SimpleAdapterEmptyChecker addCheckAdapter(ListAdapter adapter){
		if(adapter != null && !mAdapters.contains(adapter)){
			mAdapters.add(adapter);
		}
		return this;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean onCheckAdapterEmpty(PullToRefreshPlugin plugin) {
		for(ListAdapter adapter : mAdapters){
			if(adapter.getCount() > 0){
				return false;
			}
		}
		return true;
	}
}
