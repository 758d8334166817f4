package com.garbenor.map;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * A line through points, solid or dotted.
 */
public class XPolylineOptions {
	final ArrayList<XLatLng> mPoints = new ArrayList<XLatLng>();
	int mColor = Color.BLACK;
	float mWidth = 10f;
	boolean mDotted;
	XBitmapDescriptor mTexture;
	boolean mUseTexture;

	public XPolylineOptions add(XLatLng ll){
		mPoints.add(ll);
		return this;
	}

	public XPolylineOptions addAll(Iterable<XLatLng> points){
		for(XLatLng ll : points){
			mPoints.add(ll);
		}
		return this;
	}

	public XPolylineOptions color(int color){
		mColor = color;
		return this;
	}

	public XPolylineOptions width(float width){
		mWidth = width;
		return this;
	}

	public XPolylineOptions setDottedLine(boolean dotted){
		mDotted = dotted;
		return this;
	}

	/**
	 * The line is drawn with this image repeated along it, when setUseTexture(true).
	 */
	public XPolylineOptions setCustomTexture(XBitmapDescriptor texture){
		mTexture = texture;
		return this;
	}

	public XPolylineOptions setUseTexture(boolean use){
		mUseTexture = use;
		return this;
	}

	/**
	 * Stand-in: segments are drawn straight on the projection either way.
	 */
	public XPolylineOptions geodesic(boolean geodesic){
		return this;
	}
}
