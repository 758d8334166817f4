package com.garbenor.waiqing.ui;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SetBaseAdapter;

/**
 * Hides while the observed adapter has no items
 */
public class HideableItemObserver implements SetBaseAdapter.ItemObserver{
	
	private Hideable mHideable;
	
	public HideableItemObserver(Hideable hideable){
		mHideable = hideable;
	}

	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mHideable.setIsShow(adapter.getCount() > 0);
	}
}
