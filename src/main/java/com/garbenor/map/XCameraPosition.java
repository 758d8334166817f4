package com.garbenor.map;

/**
 * Where the map looks: its center and zoom level (3 to 20, tile zoom of Web Mercator).
 */
public class XCameraPosition {
	public final XLatLng target;
	public final float zoom;

	public XCameraPosition(XLatLng target,float zoom){
		this.target = target;
		this.zoom = zoom;
	}

	public XLatLng getTarget(){
		return target;
	}

	public float getZoom(){
		return zoom;
	}

	@Override
	public String toString() {
		return target + " z" + zoom;
	}
}
