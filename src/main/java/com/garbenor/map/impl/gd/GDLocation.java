/*
 * Adapts an AMap location to XLocation, mostly by passing each call straight to the wrapped
 * AMapLocation, which the setters change in place. Only the constructor has real logic. When the
 * app-wide location coordinate type is BD, it converts the fix from GCJ-02 to BD-09 through
 * MapUtils and writes the result back into the passed object. Provider names and the exception are
 * worked out from AMap's location type and error code each time they are asked for.
 */
package com.garbenor.map.impl.gd;

import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.MapException;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XMap;
import com.garbenor.map.XRegeocodeAddress;

public class GDLocation implements XLocation {

	private AMapLocation mLocation;
	public GDLocation(AMapLocation location){
		mLocation=location;
		
		// The conversion writes into the argument itself rather than into a copy, so the caller's
		// AMapLocation holds BD-09 coordinates once construction finishes.
		if(XMap.locationCoorType==XMap.CoorType.BD){
			XLatLng llng = MapUtils.gcj02_To_Bd09(location.getLatitude(), location.getLongitude());
			location.setLatitude(llng.getLat());
			location.setLongitude(llng.getLng());
		}
	}
	@Override
	public Bundle getExtras() {
		return mLocation.getExtras();
	}

	@Override
	public void setExtras(Bundle extras) {
		mLocation.setExtras(extras);
	}

	@Override
	public double getLatitude() {
		return mLocation.getLatitude();
	}

	@Override
	public double getLongitude() {
		return mLocation.getLongitude();
	}

	@Override
	public float getAccuracy() {
		return mLocation.getAccuracy();
	}

	@Override
	public String getProvider() {
		// GPS maps to "gps", Wi-Fi to "network" and cell to "cell". Every other AMap location type
		// is reported as "cache", not only cached fixes.
		if (mLocation.getLocationType()==AMapLocation.LOCATION_TYPE_GPS) {
			return LocationManager.GPS_PROVIDER;
		}else if (mLocation.getLocationType()==AMapLocation.LOCATION_TYPE_WIFI) {
			return LocationManager.NETWORK_PROVIDER;
		}else if (mLocation.getLocationType()==AMapLocation.LOCATION_TYPE_CELL) {
			return "cell";
		}
		return "cache";
	}

	@Override
	public float getBearing() {
		return mLocation.getBearing();
	}

	@Override
	public long getTime() {
		return mLocation.getTime();
	}

	@Override
	public float getSpeed() {
		return mLocation.getSpeed();
	}

	@Override
	public double getAltitude() {
		return mLocation.getAltitude();
	}

	@Override
	public void setLatitude(double lat) {
		mLocation.setLatitude(lat);
	}

	@Override
	public void setLongitude(double lng) {
		mLocation.setLongitude(lng);
	}

	@Override
	public void setAccuracy(float accuracy) {
		mLocation.setAccuracy(accuracy);
	}

	@Override
	public void setBearing(float bearing) {
		mLocation.setBearing(bearing);
	}

	@Override
	public void setTime(long time) {
		mLocation.setTime(time);
	}

	@Override
	public void setSpeed(float speed) {
		mLocation.setSpeed(speed);
	}

	@Override
	public void setAltitude(float altitude) {
		mLocation.setAltitude(altitude);
	}

	@Override
	public MapException getException() {
		// Builds a new GDMapException from the current error code on every call, so it never
		// returns null, even for a successful fix.
		return new GDMapException(mLocation.getErrorCode());
	}

	@Override
	public void setAddress(XRegeocodeAddress address) {
		// Unlike the string overload, this copies every address part into the wrapped location.
		// The street, city, district, province and number getters then agree with the formatted
		// address.
		mLocation.setAddress(address.getFormatAddress());
		mLocation.setCity(address.getCity());
		mLocation.setDistrict(address.getDistrict());
		mLocation.setStreet(address.getStreet());
		mLocation.setProvince(address.getProvince());
		mLocation.setNumber(address.getStreetNum());
	}

	@Override
	public void setAddress(String address) {
		mLocation.setAddress(address);
	}

	@Override
	public String getAddress() {
		return mLocation.getAddress();
	}

	@Override
	public String getStreet() {
		return mLocation.getStreet();
	}

	@Override
	public String getStreetNum() {
		return mLocation.getStreetNum();
	}

	@Override
	public String toString() {
		// Falls back to Object's string form when no AMap location was given.
		if(mLocation!=null){
			return mLocation.toString();
		}
		return super.toString();
	}
	
	@Override
	public String getCity() {
		return mLocation.getCity();
	}
	
	@Override
	public String getProvince() {
		return mLocation.getProvince();
	}
	
	@Override
	public String getDistrict() {
		return mLocation.getDistrict();
	}
	
}
