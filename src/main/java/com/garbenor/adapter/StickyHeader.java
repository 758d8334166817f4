package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows of some view types stay pinned at the top while the list scrolls.
 */
public interface StickyHeader {
	public boolean isItemViewTypeSticky(int itemViewType);
	
	public View getStickyHeaderView(View convertView, int itemViewType, int position, ViewGroup parent);
}
