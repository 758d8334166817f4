package com.garbenor.map;

import java.util.ArrayList;

/**
 * What a new marker looks like: point, icons and the icon's anchor (0.5,1: bottom centre on the point).
 */
public class XMarkerOptions {
	XLatLng mPosition;
	ArrayList<XBitmapDescriptor> mIcons = new ArrayList<XBitmapDescriptor>();
	float mAnchorU = 0.5f;
	float mAnchorV = 1f;

	public XMarkerOptions position(XLatLng ll){
		mPosition = ll;
		return this;
	}

	public XMarkerOptions icon(XBitmapDescriptor icon){
		mIcons.clear();
		if(icon != null){
			mIcons.add(icon);
		}
		return this;
	}

	public XMarkerOptions anchor(float u,float v){
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public XLatLng getPos(){
		return mPosition;
	}
}
