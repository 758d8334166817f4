package com.garbenor.waiqing.activity;

/**
 * A screen with a sliding menu that shows other screens in it.
 */
public interface SlidingMenuParent{
	public SlidingMenuActivityShower getSlidingMenuActivityShower();
}
