package com.garbenor.map;

/**
 * A line on an XMapView.
 */
public class XPolyline {
	private final XMapView mView;
	final XPolylineOptions mOptions;

	XPolyline(XMapView view,XPolylineOptions options){
		mView = view;
		mOptions = options;
	}

	public void remove(){
		mView.removeOverlay(this);
	}
}
