package com.garbenor.map;

import android.graphics.Point;

/**
 * Camera moves: to a point and zoom, to a point keeping the zoom, zoom in/out by one level, a pan
 * in pixels, or the view that fits a box with a padding in pixels.
 */
public class XCameraUpdateFactory {

	public static XCameraUpdate newLatLngZoom(final XLatLng ll,final float zoom){
		return new XCameraUpdate() {
			@Override
			XCameraPosition apply(XMapView view) {
				return new XCameraPosition(ll, zoom);
			}
		};
	}

	public static XCameraUpdate changeLatLng(final XLatLng ll){
		return new XCameraUpdate() {
			@Override
			XCameraPosition apply(XMapView view) {
				return new XCameraPosition(ll, view.getCamera().zoom);
			}
		};
	}

	public static XCameraUpdate zoomIn(){
		return zoomBy(1);
	}

	public static XCameraUpdate zoomOut(){
		return zoomBy(-1);
	}

	private static XCameraUpdate zoomBy(final float amount){
		return new XCameraUpdate() {
			@Override
			XCameraPosition apply(XMapView view) {
				XCameraPosition c = view.getCamera();
				return new XCameraPosition(c.target, c.zoom + amount);
			}
		};
	}

	public static XCameraUpdate scrollBy(final float xPixel,final float yPixel){
		return new XCameraUpdate() {
			@Override
			XCameraPosition apply(XMapView view) {
				Point p = new Point(Math.round(view.getViewWidth() / 2f + xPixel), Math.round(view.getViewHeight() / 2f + yPixel));
				return new XCameraPosition(view.fromScreenLocation(p), view.getCamera().zoom);
			}
		};
	}

	/**
	 * The largest zoom at which the box fits the view less the padding on each side, centred on the box.
	 */
	public static XCameraUpdate newLatLngBounds(final XLatLngBounds bounds,final int padding){
		return new XCameraUpdate() {
			@Override
			XCameraPosition apply(XMapView view) {
				double x0 = XMapView.mercX(bounds.southwest.longitude), x1 = XMapView.mercX(bounds.northeast.longitude);
				double y0 = XMapView.mercY(bounds.northeast.latitude), y1 = XMapView.mercY(bounds.southwest.latitude);
				double w = Math.max(1, view.getViewWidth() - 2 * padding);
				double h = Math.max(1, view.getViewHeight() - 2 * padding);
				double base = view.worldSize(0);
				double zx = x1 > x0 ? Math.log(w / ((x1 - x0) * base)) / Math.log(2) : XMapView.MAX_ZOOM;
				double zy = y1 > y0 ? Math.log(h / ((y1 - y0) * base)) / Math.log(2) : XMapView.MAX_ZOOM;
				XLatLng center = new XLatLng(XMapView.latOf((y0 + y1) / 2), XMapView.lngOf((x0 + x1) / 2));
				return new XCameraPosition(center, (float) Math.min(zx, zy));
			}
		};
	}
}
