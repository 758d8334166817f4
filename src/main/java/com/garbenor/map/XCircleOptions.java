package com.garbenor.map;

import android.graphics.Color;

/**
 * A circle of a radius in metres around a point.
 */
public class XCircleOptions {
	XLatLng mCenter;
	double mRadius;
	int mFillColor;
	int mStrokeColor = Color.BLACK;
	float mStrokeWidth = 10f;

	public XCircleOptions center(XLatLng ll){
		mCenter = ll;
		return this;
	}

	public XCircleOptions radius(double radius){
		mRadius = radius;
		return this;
	}

	public XCircleOptions fillColor(int color){
		mFillColor = color;
		return this;
	}

	public XCircleOptions strokeColor(int color){
		mStrokeColor = color;
		return this;
	}

	public XCircleOptions strokeWidth(float width){
		mStrokeWidth = width;
		return this;
	}
}
