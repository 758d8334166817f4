package com.garbenor.waiqing.adapter;

/**
 * Implemented by a FillItemViewProvider: whether its items stay pinned at the top of the list
 */
public interface InfoItemSticky {
	public boolean isSticky();
}
