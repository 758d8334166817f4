package com.garbenor.map;

import android.os.Bundle;

/**
 * One location fix of a map SDK, with its address parts when it has them.
 */
public interface XLocation {
	public Bundle getExtras();

	public void setExtras(Bundle extras);

	public double getLatitude();

	public double getLongitude();

	public float getAccuracy();

	/**
	 * "gps", "network", "cell", "cache" or null.
	 */
	public String getProvider();

	public float getBearing();

	public long getTime();

	public float getSpeed();

	public double getAltitude();

	public void setLatitude(double lat);

	public void setLongitude(double lng);

	public void setAccuracy(float accuracy);

	public void setBearing(float bearing);

	public void setTime(long time);

	public void setSpeed(float speed);

	public void setAltitude(float altitude);

	public MapException getException();

	public void setAddress(XRegeocodeAddress address);

	public void setAddress(String address);

	public String getAddress();

	public String getStreet();

	public String getStreetNum();

	public String getCity();

	public String getProvince();

	public String getDistrict();
}
