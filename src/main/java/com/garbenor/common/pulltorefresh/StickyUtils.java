package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the pinned headers of a list.
 */
public class StickyUtils {

	/**
	 * Puts the wrap of the pinned headers at the top of the list view, which may sit lower than
	 * the content top.
	 */
	public static void handleStickyViewWrapMargin(final View stickyViewWrap, final View listView){
		listView.post(new Runnable() {
			@Override
			public void run() {
				if(stickyViewWrap.getParent() instanceof View 
						&& stickyViewWrap.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
					int[] listLocation = new int[2];
					int[] parentLocation = new int[2];
					listView.getLocationInWindow(listLocation);
					((View)stickyViewWrap.getParent()).getLocationInWindow(parentLocation);
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)stickyViewWrap.getLayoutParams();
					lp.topMargin = Math.max(0, listLocation[1] - parentLocation[1]);
					stickyViewWrap.setLayoutParams(lp);
				}
			}
		});
	}
}
