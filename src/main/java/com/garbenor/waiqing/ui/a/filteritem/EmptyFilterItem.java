package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * 占位的筛选项：不显示，不加参数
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
