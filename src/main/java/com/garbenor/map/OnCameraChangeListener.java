package com.garbenor.map;

/**
 * onCameraChange while the camera moves, onCameraChangeFinish when it stops.
 */
public interface OnCameraChangeListener {
	public void onCameraChange(XCameraPosition position);

	public void onCameraChangeFinish(XCameraPosition position);
}
