package com.garbenor.map;

/**
 * Distances on the earth, the GCJ-02/BD-09 conversions and small map helpers.
 */
public class MapUtils {
	private static final double EARTH_RADIUS = 6378137;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static XLatLng toLatLng(XLocation location){
		return location == null ? null : new XLatLng(location.getLatitude(), location.getLongitude());
	}

	public static float getMapCurrentZoom(XMap map){
		return map.getCameraPosition().getZoom();
	}

	/**
	 * The great-circle distance in metres (haversine).
	 */
	public static float calculateLocationDistance(double lat1,double lng1,double lat2,double lng2){
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	public static float calculateLocationDistance(XLatLng ll1,XLatLng ll2){
		return calculateLocationDistance(ll1.latitude, ll1.longitude, ll2.latitude, ll2.longitude);
	}

	/**
	 * Gives the marker the options' point, icons and anchor.
	 */
	public static void setMarkerOptions(XMarker marker,XMarkerOptions options){
		marker.set(options);
	}

	public static XLatLng gcj02_To_Bd09(double lat,double lng){
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new XLatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	public static XLatLng bd09_To_Gcj02(double lat,double lng){
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new XLatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
