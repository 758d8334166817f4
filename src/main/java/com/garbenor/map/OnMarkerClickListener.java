package com.garbenor.map;

public interface OnMarkerClickListener {
	public boolean onMarkerClick(XMarker marker);
}
