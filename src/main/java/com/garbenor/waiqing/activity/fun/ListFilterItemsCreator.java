package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

/**
 * Builds the filter items of a list screen's function.
 */
public interface ListFilterItemsCreator{
	public void createListFilterItems();
	
	public List<FilterItem> getAllFilterItems();
}
