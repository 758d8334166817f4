/*
 * Lays out a row of child views side by side, each taking an equal share of the width and the full
 * height, over a list background with a minimum height.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class ControllerGroupViewUpdater extends ViewUpdaterGroup {

	/**
	 * Pixels; the default is 40dp, and setHeight must supply a pixel value before the view group
	 * is created.
	 */
	private int mMinHeight = WUtils.dipToPixel(40);
	
	public ControllerGroupViewUpdater(List<ViewUpdater> list) {
		super(list);
	}

	public ControllerGroupViewUpdater setHeight(int height){
		mMinHeight = height;
		return this;
	}

	@Override
	public ViewGroup onCreateViewGroup(ViewGroup parent) {
		LinearLayout ll = new LinearLayout(parent.getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setMinimumHeight(mMinHeight);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setBackgroundResource(R.drawable.gen_list_withe);
		return ll;
	}
	
	@Override
	public LayoutParams onCreateLayoutParams(ViewUpdaterManager updaterManager,
			ViewUpdater updater) {
		// Width 0 with weight 1 splits the row evenly, so three children each get a third.
		return new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
	}
}
