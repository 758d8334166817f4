package com.garbenor.waiqing.ui.a.tab;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.utils.WUtils;

/**
 * The default state row of a tab loader: it fills the list's empty space below the tab strip so
 * the text sits in the middle of the blank area.
 */
public class FillBlankEmptyViewProvider extends SimpleEmptyViewProvider{

	@Override
	protected void onUpdateStatusView(View view, ViewGroup parent) {
		int h = parent.getHeight();
		if(h > 0){
			view.setMinimumHeight(Math.max(0, h - WUtils.dipToPixel(46)));
		}
	}
}
