package com.garbenor.map;

import android.graphics.Point;

/**
 * Turns map points into view pixels and back for the map's current camera.
 */
public class XProjection {
	private final XMapView mView;

	XProjection(XMapView view){
		mView = view;
	}

	public Point toScreenLocation(XLatLng ll){
		return mView.toScreenLocation(ll);
	}

	public XLatLng fromScreenLocation(Point p){
		return mView.fromScreenLocation(p);
	}

	public XVisibleRegion getVisibleRegion(){
		return new XVisibleRegion(new XLatLngBounds(
				mView.fromScreenLocation(new Point(0, mView.getViewHeight())),
				mView.fromScreenLocation(new Point(mView.getViewWidth(), 0))));
	}
}
