package com.garbenor.waiqing.ui.a.fieldsitem.view;

import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;

/**
 * 项的上方有灰色间隔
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
