/*
 * A view wrapper provider for HideableAdapterWrapperEx that is also given the InfoItemAdapter it
 * works with.
 */
package com.garbenor.waiqing.adapter;

import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapperEx;

public interface InfoItemViewWrapperProvider extends 
			HideableAdapterWrapperEx.ViewWrapperProvider{
	public void setInfoItemAdapter(InfoItemAdapter adapter);
}
