package com.garbenor.map;

/**
 * The part of the map that the view shows.
 */
public class XVisibleRegion {
	private final XLatLngBounds mBounds;

	public XVisibleRegion(XLatLngBounds bounds){
		mBounds = bounds;
	}

	public XLatLngBounds getBounds(){
		return mBounds;
	}
}
