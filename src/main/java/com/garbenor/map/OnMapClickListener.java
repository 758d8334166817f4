package com.garbenor.map;

public interface OnMapClickListener {
	public void onMapClick(XLatLng latLng);
}
