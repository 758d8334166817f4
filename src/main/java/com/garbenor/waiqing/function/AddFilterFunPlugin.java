package com.garbenor.waiqing.function;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

/**
 * Adds filter items to the find screen of its function.
 */
public interface AddFilterFunPlugin extends FunIdBasePlugin{
	public void onAddFilterItems(BaseActivity activity,List<FilterItem> items);
}
