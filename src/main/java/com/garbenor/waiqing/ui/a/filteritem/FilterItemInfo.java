package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.IDObject;

/**
 * Describes a filter (for the filter settings screen)
 */
public class FilterItemInfo extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	private String mName;
	private int mType;
	
	public FilterItemInfo(FilterItem fi){
		super(fi.getId());
		mName = fi.getName();
		mType = fi.getType();
	}
	
	public String getName(){
		return mName;
	}
	
	public int getType(){
		return mType;
	}
}
