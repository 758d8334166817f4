package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.HashMap;
import java.util.List;

/**
 * The screen a find screen filters: it gives the filter items and takes the chosen values, by
 * filter item id.
 */
public interface FindReceiver extends ActivityBasePlugin{
	public List<FilterItem> getAllFilterItems();
	
	public void refresh(HashMap<String, DataContext> result);
}
