package com.garbenor.map;

/**
 * Puts the markers of items on a map for MarkerSelectablePlugin.
 */
public class MarkerClusterManager {
	private final XMap mMap;

	public MarkerClusterManager(XMap map){
		mMap = map;
	}

	public XMarker addMarker(Object item,XLatLng position){
		XMarker marker = mMap.addMarker(new XMarkerOptions().position(position));
		marker.setObject(item);
		return marker;
	}
}
