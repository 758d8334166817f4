package com.garbenor.map;

import java.io.Serializable;

/**
 * A point on the map in the coordinates of the map in use (GCJ-02, or BD-09 when XMap.locationCoorType
 * is BD), in degrees.
 */
public class XLatLng implements Serializable{
	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	public XLatLng(double lat,double lng){
		latitude = lat;
		longitude = lng;
	}

	public double getLat(){
		return latitude;
	}

	public double getLng(){
		return longitude;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof XLatLng)){
			return false;
		}
		XLatLng ll = (XLatLng) o;
		return Double.compare(latitude, ll.latitude) == 0 && Double.compare(longitude, ll.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (h ^ (h >>> 32));
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
