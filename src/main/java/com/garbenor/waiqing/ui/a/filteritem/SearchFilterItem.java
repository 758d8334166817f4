package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

/**
 * Search: shows a search hint on the filter screen; a click opens the search screen
 */
public class SearchFilterItem extends SimpleFilterItem{
	
	private int mType;

	public SearchFilterItem(String hint,Class<?> searchClass) {
		super("search", hint);
		setSelectItemName(hint);
		setLaunchClass(searchClass);
	}
	
	public SearchFilterItem setType(int type){
		mType = type;
		return this;
	}
	
	@Override
	public int getType() {
		return mType;
	}
	
	public SearchFilterItem setSearchBundle(Bundle bundle){
		putBundle(bundle);
		return this;
	}
	
	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		Bundle b = onSearchBundle(bundle);
		if(b != null && b != bundle){
			bundle.putAll(b);
		}
	}
	
	/**
	 * The bundle that opens the search screen
	 */
	protected Bundle onSearchBundle(Bundle bundle){
		return bundle;
	}
	
	@Override
	public com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem createDefaultAllItem() {
		return null;
	}
}
