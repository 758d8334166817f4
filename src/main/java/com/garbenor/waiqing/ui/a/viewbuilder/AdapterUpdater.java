package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds or refreshes a part of an adapter's row (e.g. the head of a record) for an item.
 */
public interface AdapterUpdater<Item,Adapter> {
	public View getView(Item item, Adapter adapter, int position, View convertView, ViewGroup parent);
}
