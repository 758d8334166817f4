package com.garbenor.map;

/**
 * One map SDK's location source for LocationManagerProxy.
 */
public interface LocationManagerInterface {
	public void setNeedDesc(boolean set);

	public void setGpsEnable(boolean set);

	public void requestLocationData(String provider,long minTime,float minDistance,LocationListener listener);

	public void removeUpdates(LocationListener listener);
}
