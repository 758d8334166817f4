package com.garbenor.map;

import android.content.Context;

import com.garbenor.map.impl.gd.GDLocationManagerImpl;

/**
 * The location source of the tracking service, over the AMap SDK (GDLocationManagerImpl).
 */
public class LocationManagerProxy implements LocationManagerInterface{

	/**
	 * Whether fixes come with their address.
	 */
	public static boolean DefaultNeedDesc = true;

	private static LocationManagerProxy sInstance;

	private final LocationManagerInterface mImpl = new GDLocationManagerImpl();

	public static synchronized LocationManagerProxy getInstance(Context context){
		if(sInstance == null){
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	@Override
	public void setNeedDesc(boolean set) {
		mImpl.setNeedDesc(set);
	}

	@Override
	public void setGpsEnable(boolean set) {
		mImpl.setGpsEnable(set);
	}

	@Override
	public void requestLocationData(String provider, long minTime, float minDistance, LocationListener listener) {
		mImpl.requestLocationData(provider, minTime, minDistance, listener);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		mImpl.removeUpdates(listener);
	}
}
