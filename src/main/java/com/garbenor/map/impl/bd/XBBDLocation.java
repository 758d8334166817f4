/*
 * Adapts a Baidu BDLocation to the XLocation interface by passing each getter and setter through
 * to the wrapped object, which it holds and changes in place. On the Baidu side time is a
 * "yyyy-MM-dd HH:mm:ss" string, while here it is epoch milliseconds; the two private helpers
 * convert between them in the device's default time zone. Bearing, extras and the exception have
 * no backing field in the wrapped object. They read as 0 or null, and their setters do nothing.
 */
package com.garbenor.map.impl.bd;

import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.garbenor.map.MapException;
import com.garbenor.map.XLocation;
import com.garbenor.map.XRegeocodeAddress;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XBBDLocation implements XLocation {

	private BDLocation mLocation;
	
	public XBBDLocation(BDLocation location){
		mLocation=location;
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
		return mLocation.getRadius();
	}

	@Override
	public String getProvider() {
		// Maps Baidu's location type onto Android provider names. A GPS fix gives "gps". A network
		// fix is split by its network type code: "wf" gives "network", "cl" gives "cell" and "ll"
		// gives "gps". Any other type or code falls through to null.
		int type = mLocation.getLocType();
		if (type == BDLocation.TypeGpsLocation) {
			return LocationManager.GPS_PROVIDER;
		}else if (type == BDLocation.TypeNetWorkLocation) {
			if (mLocation.getNetworkLocationType().equals("wf")) {
				return LocationManager.NETWORK_PROVIDER;
			}else if (mLocation.getNetworkLocationType().equals("cl")) {
				return "cell";
			}else if (mLocation.getNetworkLocationType().equals("ll")) {
				return LocationManager.GPS_PROVIDER;
			}
		}
		return null;
	}

	@Override
	public float getBearing() {
		return 0;
	}

	@Override
	public long getTime() {
		// Parses the Baidu time string; a string that does not parse yields 0, as date2TimeStamp
		// shows.
		return date2TimeStamp(mLocation.getTime());
	}

	@Override
	public float getSpeed() {
		return mLocation.getSpeed();
	}

	@Override
	public double getAltitude() {
		// Compares the altitude's decimal string with a fixed literal and reports 0 only on an
		// exact textual match; any other value passes through unchanged.
		if(String.valueOf(mLocation.getAltitude()).equals("4.9E-324"))
			return 0;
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
		mLocation.setRadius(accuracy);
	}

	@Override
	public void setBearing(float bearing) {}

	@Override
	public void setTime(long time) {
		// Stores the time as a formatted string, so the milliseconds are dropped. For example, a
		// time 500 ms past 12:00:00 is stored as "12:00:00" and reads back from getTime as the
		// whole second.
		mLocation.setTime(timeStamp2Date(time));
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
		return null;
	}

	@Override
	public void setAddress(XRegeocodeAddress address) {
		// Only the formatted address is stored. The other parts of the XRegeocodeAddress are not
		// copied, so getStreet, getCity and the other part getters still read Baidu's own fields.
		mLocation.setAddrStr(address.getFormatAddress());
	}

	@Override
	public void setAddress(String address) {
		mLocation.setAddrStr(address);
	}

	@Override
	public String getAddress() {
		return mLocation.getAddrStr();
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	@Override
	public void setExtras(Bundle extras) {}
	
	@Override
	public String getStreet() {
		return mLocation.getStreet();
	}

	@Override
	public String getStreetNum() {
		return mLocation.getStreetNumber();
	}
	@Override
	public String getProvince() {
		return mLocation.getProvince();
	}

	@Override
	public String getCity() {
		return mLocation.getCity();
	}
	
	@Override
	public String getDistrict() {
		return mLocation.getDistrict();
	}
	
	/**
	 * Parses in the default time zone. Any failure, including a null string, is caught after
	 * printing the stack trace, which leaves the result at 0.
	 */
	private static long date2TimeStamp(String date_str){
		 long parseTime = 0;
		 try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			parseTime = simpleDateFormat.parse(date_str).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseTime;
	}
	
	private static String timeStamp2Date(long currentTimeMillis) {
		// Builds a new formatter on each call, so the two helpers share no SimpleDateFormat state.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(new Date(currentTimeMillis));
	}
}
