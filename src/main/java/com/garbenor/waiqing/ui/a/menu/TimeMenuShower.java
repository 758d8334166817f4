package com.garbenor.waiqing.ui.a.menu;

/**
 * Shows the time choices of a TimeMenuActivityPlugin (e.g. as a drop-down list instead of a
 * dialog).
 */
public interface TimeMenuShower {
	public void onAttachTimeMenuActivityPlugin(TimeMenuActivityPlugin plugin);

	public void onShowTimeMenu();
}
