package com.garbenor.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker on an XMapView; it carries any object the caller sets.
 */
public class XMarker {
	private final XMapView mView;
	XLatLng mPosition;
	ArrayList<XBitmapDescriptor> mIcons;
	float mAnchorU;
	float mAnchorV;
	boolean mVisible = true;
	private Object mObject;

	XMarker(XMapView view,XMarkerOptions options){
		mView = view;
		set(options);
	}

	void set(XMarkerOptions options){
		mPosition = options.mPosition;
		mIcons = new ArrayList<XBitmapDescriptor>(options.mIcons);
		mAnchorU = options.mAnchorU;
		mAnchorV = options.mAnchorV;
		mView.onOverlayChanged();
	}

	public XLatLng getPosition(){
		return mPosition;
	}

	public void setPosition(XLatLng ll){
		mPosition = ll;
		mView.onOverlayChanged();
	}

	public void setIcon(XBitmapDescriptor icon){
		mIcons.clear();
		if(icon != null){
			mIcons.add(icon);
		}
		mView.onOverlayChanged();
	}

	public void setAnchor(float u,float v){
		mAnchorU = u;
		mAnchorV = v;
		mView.onOverlayChanged();
	}

	public boolean isVisible(){
		return mVisible;
	}

	public void setVisible(boolean visible){
		mVisible = visible;
		mView.onOverlayChanged();
	}

	public List<XBitmapDescriptor> getIcons(){
		return mIcons;
	}

	public void setObject(Object o){
		mObject = o;
	}

	public Object getObject(){
		return mObject;
	}

	/**
	 * Draws this marker above the others.
	 */
	public void setToTop(){
		mView.toTop(this);
	}

	public void remove(){
		mView.removeOverlay(this);
	}

	public void destroy(){
		remove();
		mObject = null;
	}
}
