package com.garbenor.map;

public interface OnMapLoadedListener {
	public void onMapLoaded();
}
