package com.garbenor.waiqing.ui.a.menu;

/**
 * Told when another entry of a menu is selected.
 */
public interface OnMenuInfoSelectListener {
	public void onMenuInfoSelected(MenuInfo menuInfo);
}
