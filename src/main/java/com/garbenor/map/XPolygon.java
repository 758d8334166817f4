package com.garbenor.map;

/**
 * An area on an XMapView.
 */
public class XPolygon {
	private final XMapView mView;
	final XPolygonOptions mOptions;

	XPolygon(XMapView view,XPolygonOptions options){
		mView = view;
		mOptions = options;
	}

	public void setFillColor(int color){
		mOptions.mFillColor = color;
		mView.onOverlayChanged();
	}

	public int getFillColor(){
		return mOptions.mFillColor;
	}

	public void remove(){
		mView.removeOverlay(this);
	}
}
