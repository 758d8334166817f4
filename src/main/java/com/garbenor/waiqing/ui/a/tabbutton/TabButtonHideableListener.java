package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.adapter.Hideable;
import com.garbenor.waiqing.ui.HideableListener;

public class TabButtonHideableListener implements HideableListener{
	
	private TabButtonAdapter mAdapter;
	private String mTabId;

	public TabButtonHideableListener(TabButtonAdapter adapter,String tabId){
		mAdapter = adapter;
		mTabId = tabId;
	}

	@Override
	public void onHideableChanged(Hideable hideable, boolean isShow) {
		mAdapter.showItem(mTabId, isShow);
	}

	
	
}
