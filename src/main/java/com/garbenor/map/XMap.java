package com.garbenor.map;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.impl.gd.GDLocation;

/**
 * The map of a screen: an XMapView (see there: a stand-in that draws no tiles) put into the
 * layout's view of the given id, and the calls that screens make on it.
 */
public class XMap {

	/**
	 * The coordinates that locations are given in: GD is GCJ-02 (AMap), BD is BD-09 (Baidu).
	 */
	public enum CoorType{
		GD,BD
	}

	public static CoorType locationCoorType = CoorType.GD;

	public interface LocateCreator{
		public XLocation createLocation(String provider);
	}

	private static final LocateCreator sLocateCreator = new LocateCreator() {
		@Override
		public XLocation createLocation(String provider) {
			AMapLocation l = new AMapLocation(provider);
			// "gps" stays a satellite fix; any other ("lbs") is taken as a cell fix.
			l.setLocationType(LocationManager.GPS_PROVIDER.equals(provider) ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_CELL);
			return new GDLocation(l);
		}
	};

	/**
	 * Makes empty locations of the map's kind ("gps" or "lbs"), to be filled from stored values.
	 */
	public static LocateCreator getLocateCreator(){
		return sLocateCreator;
	}

	/**
	 * Stand-in: there are no offline map tiles, so the path is not used.
	 */
	public static void setOfflineDataPath(String path){
	}

	/**
	 * Stand-in: the map has no controls or gestures to switch, so the settings have no effect.
	 */
	public static class UiSettings{
		public void setZoomControlsEnabled(boolean enabled){
		}

		public void setRotateGesturesEnabled(boolean enabled){
		}

		public void setTiltGesturesEnabled(boolean enabled){
		}

		public void setCompassEnabled(boolean enabled){
		}
	}

	private final XMapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private CancelableCallback mAnimateCallback;

	/**
	 * The view of the id is the map view itself, or a container that gets one filling it, below its
	 * other children.
	 */
	public XMap(Activity activity,int id){
		View v = activity.findViewById(id);
		if(v instanceof XMapView){
			mView = (XMapView) v;
		}else{
			mView = new XMapView(activity);
			if(v instanceof ViewGroup){
				((ViewGroup) v).addView(mView, 0, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		mView.onOverlayChanged();
	}

	public View getView(){
		return mView;
	}

	public UiSettings getUiSettings(){
		return mUiSettings;
	}

	/**
	 * Stand-in: the zoom fault of some devices' map view does not arise here.
	 */
	public void handleZoomBug(Activity activity){
	}

	public XMarker addMarker(XMarkerOptions options){
		XMarker m = new XMarker(mView, options);
		mView.addOverlay(m);
		return m;
	}

	public XCircle addCircle(XCircleOptions options){
		XCircle c = new XCircle(mView, options);
		mView.addOverlay(c);
		return c;
	}

	public XPolygon addPolygon(XPolygonOptions options){
		XPolygon p = new XPolygon(mView, options);
		mView.addOverlay(p);
		return p;
	}

	public XPolyline addPolyline(XPolylineOptions options){
		XPolyline l = new XPolyline(mView, options);
		mView.addOverlay(l);
		return l;
	}

	/**
	 * Removes every marker, circle, area and line.
	 */
	public void clear(){
		mView.clearOverlays();
	}

	public void moveCamera(XCameraUpdate update){
		mView.setCamera(update.apply(mView));
	}

	public void animateCamera(XCameraUpdate update){
		animateCamera(update, 0, null);
	}

	/**
	 * The camera is set at once; the callback hears onFinish after the duration, or onCancel when
	 * another animation starts first.
	 */
	public void animateCamera(XCameraUpdate update,long durationMs,final CancelableCallback callback){
		if(mAnimateCallback != null){
			CancelableCallback old = mAnimateCallback;
			mAnimateCallback = null;
			old.onCancel();
		}
		moveCamera(update);
		if(callback != null){
			mAnimateCallback = callback;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mAnimateCallback == callback){
						mAnimateCallback = null;
						callback.onFinish();
					}
				}
			}, durationMs);
		}
	}

	public XCameraPosition getCameraPosition(){
		return mView.getCamera();
	}

	public XProjection getProjection(){
		return new XProjection(mView);
	}

	/**
	 * Metres on the ground per pixel at the camera's centre.
	 */
	public float getScalePerPixel(){
		return mView.getScalePerPixel();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l){
		mView.mMarkerClickListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l){
		mView.mMapClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l){
		mView.mCameraChangeListener = l;
	}

	/**
	 * Nothing has to load, so the listener hears onMapLoaded as soon as the main thread is free.
	 */
	public void setOnMapLoadedListener(final OnMapLoadedListener l){
		if(l != null){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onMapLoaded();
				}
			});
		}
	}
}
