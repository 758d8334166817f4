/*
 * Shares one AMapLocationClient among all registered LocationListeners, starting it when the first
 * listener arrives and destroying it when the last one leaves. The option object lives as long as
 * the manager, so settings made through setNeedDesc and setGpsEnable survive client restarts and
 * are pushed to a running client at once. Each fix from AMap is wrapped in a GDLocation and handed
 * to every current listener.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerInterface;
import com.garbenor.map.LocationManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class GDLocationManagerImpl implements LocationManagerInterface,AMapLocationListener{
	
	AMapLocationClient mLocationClient;
	AMapLocationClientOption mLocationOption;
	/**
	 * Each listener maps to itself, so the map works as a set, and its size decides when the
	 * client starts and stops.
	 */
	HashMap<LocationListener, LocationListener> mMapListener=new HashMap<LocationListener, LocationListener>();
	
	/**
	 * Defaults are a one-second interval, mock locations off, AMap's cache on, and address lookup
	 * as set by LocationManagerProxy.DefaultNeedDesc.
	 */
	public GDLocationManagerImpl() {
		mLocationOption=new AMapLocationClientOption();
		mLocationOption.setInterval(1000L);
		mLocationOption.setMockEnable(false);
		mLocationOption.setLocationCacheEnable(true);
		mLocationOption.setNeedAddress(LocationManagerProxy.DefaultNeedDesc);
	}
	
	@Override
	public void setNeedDesc(boolean set) {
		mLocationOption.setNeedAddress(set);
		if(mLocationClient!=null)
			mLocationClient.setLocationOption(mLocationOption);
	}

	@Override
	public void setGpsEnable(boolean set) {
		if(set)
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		else
			mLocationOption.setLocationMode(AMapLocationMode.Battery_Saving);
		if(mLocationClient!=null)
			mLocationClient.setLocationOption(mLocationOption);
	}
	
	@Override
	public void requestLocationData(String provider,long minTime,float minDistance,LocationListener listener) {
		FileLogger.getInstance("locate").log("gd requestLocationData thread："+Thread.currentThread().getName());
		// Only the first registration creates the client and applies its minTime; later callers
		// join the running client with its interval unchanged. For example, a 1000 ms request
		// followed by a 5000 ms request keeps 1000 ms.
		if(mMapListener.size()==0){
			FileLogger.getInstance("locate").log("gd startLocation");
			mLocationOption.setInterval(minTime);
			mLocationClient=new AMapLocationClient(XApplication.getApplication());
			mLocationClient.setLocationListener(this);
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.startLocation();
		}
		// Registering the same listener twice keeps a single entry, so one removeUpdates call
		// removes it.
		mMapListener.put(listener, listener);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		// Listeners that are not registered are ignored, so an extra removal cannot stop the
		// client while others still depend on it.
		if(mMapListener.remove(listener)!=null){
			if(mMapListener.size()==0&&mLocationClient!=null){
				FileLogger.getInstance("locate").log("gd stopLocation");
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
				mLocationClient=null;
			}
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		FileLogger.getInstance("locate").log("gd return location:"+aLocation.toString());
		// Iterates over a copy of the keys, so a listener may register or remove itself inside its
		// callback without a ConcurrentModificationException. Each listener gets its own
		// GDLocation wrapper around the same AMap object.
		for(LocationListener l:new ArrayList<LocationListener>(mMapListener.keySet())){
			l.onLocationChanged(new GDLocation(aLocation));
		}
	}

}
