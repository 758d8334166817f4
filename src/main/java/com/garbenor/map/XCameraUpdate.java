package com.garbenor.map;

/**
 * A camera move, worked out against the view it is applied to.
 */
public abstract class XCameraUpdate {
	abstract XCameraPosition apply(XMapView view);
}
