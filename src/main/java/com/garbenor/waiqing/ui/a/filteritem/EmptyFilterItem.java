package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * A placeholder filter: shows nothing, adds no params
 */
public class EmptyFilterItem extends FilterItem{

	public EmptyFilterItem(String id) {
		super(id);
		hide();
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter infoItemAdapter) {
	}
}
