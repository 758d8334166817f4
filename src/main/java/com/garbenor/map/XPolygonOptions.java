package com.garbenor.map;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * A closed area through its points.
 */
public class XPolygonOptions {
	final ArrayList<XLatLng> mPoints = new ArrayList<XLatLng>();
	int mFillColor;
	int mStrokeColor = Color.BLACK;
	float mStrokeWidth = 10f;

	public XPolygonOptions add(XLatLng ll){
		mPoints.add(ll);
		return this;
	}

	public XPolygonOptions addAll(Iterable<XLatLng> points){
		for(XLatLng ll : points){
			mPoints.add(ll);
		}
		return this;
	}

	public XPolygonOptions fillColor(int color){
		mFillColor = color;
		return this;
	}

	public int getFillColor(){
		return mFillColor;
	}

	public XPolygonOptions strokeColor(int color){
		mStrokeColor = color;
		return this;
	}

	public XPolygonOptions strokeWidth(float width){
		mStrokeWidth = width;
		return this;
	}
}
