package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.adapter.Hideable;

public class TabButtonHideable implements Hideable{
	
	private TabButtonAdapter mAdapter;
	private String mTabId;

	public TabButtonHideable(TabButtonAdapter adapter,String tabId){
		mAdapter = adapter;
		mTabId = tabId;
	}	

	@Override
	public void setIsShow(boolean isShow) {
		mAdapter.showItem(mTabId, isShow);
	}

	@Override
	public boolean isShow() {
		return !mAdapter.isHideItem(mTabId);
	}

}
