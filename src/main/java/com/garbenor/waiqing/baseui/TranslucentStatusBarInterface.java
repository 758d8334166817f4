/*
 * Contract for colouring or clearing the status bar and controlling fits-system-window behaviour.
 */
package com.garbenor.waiqing.baseui;

public interface TranslucentStatusBarInterface  {
	
	public void setStatusBarColor(int color);
	public void setFitsSystemWindow(boolean fitsSystemWindow);
	public boolean isFitsSystemWindow();
	public void clearStatusBar();
}
