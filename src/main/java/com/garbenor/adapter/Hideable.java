package com.garbenor.adapter;

/**
 * Something that can be shown or hidden.
 */
public interface Hideable {
	public void setIsShow(boolean isShow);
	
	public boolean isShow();
}
