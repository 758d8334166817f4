package com.garbenor.waiqing.ui.offline;

/**
 * Lets a download row ask the offline data screen to redraw it.
 */
public abstract class OfflineActivityCallback {
	public abstract void requestUpdateUI(String url);
}
