package com.garbenor.waiqing.adapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * Result of finding an InfoItem by id: the item and the adapter holding it
 */
public class InfoItemFinderWrapper {
	
	public static InfoItemFinderWrapper getInstance(){
		return new InfoItemFinderWrapper();
	}
	
	InfoItem mInfoItem;
	InfoItemFinder mFinderAdapter;
	
	public void setInfoItemFinderWrapper(InfoItem item,InfoItemFinder finder){
		mInfoItem = item;
		mFinderAdapter = finder;
	}
	
	public boolean notifyItemChanged(){
		return mFinderAdapter != null && mFinderAdapter.notifyItemChanged(mInfoItem);
	}
	
	public void recycle(){
		mInfoItem = null;
		mFinderAdapter = null;
	}
}
