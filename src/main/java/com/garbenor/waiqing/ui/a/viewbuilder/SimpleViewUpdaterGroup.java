/*
 * Stacks child views vertically in one padded list row whose background can be swapped before the
 * group is created.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class SimpleViewUpdaterGroup extends ViewUpdaterGroup {

	private int mBgResId = R.drawable.selector_list_item_bg;
	
	public SimpleViewUpdaterGroup(List<ViewUpdater> list) {
		super(list);
	}
	
	public SimpleViewUpdaterGroup setBackgroundResId(int bgResId){
		mBgResId = bgResId;
		return this;
	}

	@Override
	public ViewGroup onCreateViewGroup(ViewGroup parent) {
		LinearLayout ll = new LinearLayout(parent.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(mBgResId);
		// Children cannot take focus, so focus and clicks stay with the row itself.
		ll.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
		int dp15 = WUtils.dipToPixel(15);
		// Padding is 10dp on the left and 15dp on the top, right and bottom.
		ll.setPadding(WUtils.dipToPixel(10), dp15, dp15, dp15);
		return ll;
	}
	
	@Override
	public LayoutParams onCreateLayoutParams(ViewUpdaterManager updaterManager,
			ViewUpdater updater) {
		// Each child spans the full width and is only as tall as its content.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}
}
