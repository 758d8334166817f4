package com.garbenor.waiqing.ui.a.fieldsitem.view;

import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;

/**
 * A gray gap above the item
 */
public class GraySeperatorViewProviderWrapper extends ViewProviderWrapper{

	public GraySeperatorViewProviderWrapper(FillItemViewProvider wrapper) {
		super(wrapper);
	}

	@Override
	public boolean isTopGraySeperator() {
		return true;
	}
}
