package com.garbenor.waiqing.function;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

/**
 * Adds filter items to a function's find screen; true ends the building there.
 */
public interface FilterItemCreator{
	public boolean onCreateFilterItem(BaseActivity activity,List<FilterItem> items);
}
