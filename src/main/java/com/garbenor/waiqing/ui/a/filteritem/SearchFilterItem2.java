package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Search by a typed keyword, sent under the id
 */
public class SearchFilterItem2 extends InputFilterItem{
	
	private int mType;

	public SearchFilterItem2(String id,int nameResId) {
		super(id, WUtils.getString(nameResId));
	}
	
	public SearchFilterItem2 setType(int type){
		mType = type;
		return this;
	}
	
	@Override
	public int getType() {
		return mType;
	}
	
	/**
	 * No word typed: an empty word (the list reads the word of the result as it is)
	 */
	@Override
	public DataContext buildDefaultDataContext() {
		return new DataContext("", "");
	}
}
