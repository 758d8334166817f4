package com.garbenor.waiqing.adapter;

/**
 * 创建填写项Adapter
 */
public interface InfoItemAdapterCreator {
	public InfoItemAdapter onCreateInfoItemAdapter();
}
