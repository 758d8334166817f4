package com.garbenor.waiqing.ui.a.tab;

/**
 * Moves a tab strip's indicator under the current tab.
 */
public interface TabIndicatorAnimator {
	public void startAnimation(int currentTab);
}
