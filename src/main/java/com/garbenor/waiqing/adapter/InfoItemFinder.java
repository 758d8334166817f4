/*
 * A ListAdapter that can also look items up by id, remove or refresh a single item, and be enabled
 * or disabled.
 */
package com.garbenor.waiqing.adapter;

import android.widget.ListAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public interface InfoItemFinder extends ListAdapter{
	public InfoItem findInfoItem(String id);
	public void removeItem(InfoItem item);
	public void setEnable(boolean enable);
	public boolean notifyItemChanged(InfoItem item);
}
