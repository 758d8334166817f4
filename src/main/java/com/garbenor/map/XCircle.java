package com.garbenor.map;

/**
 * A circle on an XMapView.
 */
public class XCircle {
	private final XMapView mView;
	final XCircleOptions mOptions;

	XCircle(XMapView view,XCircleOptions options){
		mView = view;
		mOptions = options;
	}

	public XLatLng getCenter(){
		return mOptions.mCenter;
	}

	public void setCenter(XLatLng ll){
		mOptions.mCenter = ll;
		mView.onOverlayChanged();
	}

	public double getRadius(){
		return mOptions.mRadius;
	}

	public void setRadius(double radius){
		mOptions.mRadius = radius;
		mView.onOverlayChanged();
	}

	public void remove(){
		mView.removeOverlay(this);
	}
}
