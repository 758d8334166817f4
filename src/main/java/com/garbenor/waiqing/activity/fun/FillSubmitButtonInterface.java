package com.garbenor.waiqing.activity.fun;

/**
 * The submit button of a fill screen.
 */
public interface FillSubmitButtonInterface{
	public void setIsShow(boolean show);
	
	public void setText(int textId);
	
	public void setEnabled(boolean enabled);
}
