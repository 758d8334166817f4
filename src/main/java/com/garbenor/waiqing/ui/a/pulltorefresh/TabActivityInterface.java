package com.garbenor.waiqing.ui.a.pulltorefresh;

/**
 * An activity with tabs that can tell its current tab.
 */
public interface TabActivityInterface {
	public Tab getCurrentTab();
}
