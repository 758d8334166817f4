package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

/**
 * 搜索：筛选界面中显示搜索提示，点击打开搜索界面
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
	public com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem createDefaultAllItem() {
		return null;
	}
}
