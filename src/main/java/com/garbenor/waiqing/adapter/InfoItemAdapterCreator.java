package com.garbenor.waiqing.adapter;

/**
 * Creates the adapter of fill items
 */
public interface InfoItemAdapterCreator {
	public InfoItemAdapter onCreateInfoItemAdapter();
}
