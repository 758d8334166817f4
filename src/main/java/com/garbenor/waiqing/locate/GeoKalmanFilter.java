package com.garbenor.waiqing.locate;

import android.location.Location;

/**
 * Smooths a run of fixes with a one-dimensional Kalman filter on latitude and longitude: the
 * variance grows by q (metres per second) squared over time and shrinks with each fix's accuracy.
 */
public class GeoKalmanFilter {
	private final float mQ;
	private long mTime;
	private double mLat;
	private double mLng;
	private float mVariance = -1;

	public GeoKalmanFilter(float qMetresPerSecond){
		mQ = qMetresPerSecond;
	}

	/**
	 * A new location with the filtered point and accuracy; the given one is unchanged.
	 */
	public Location getProcessedLocation(Location location){
		float accuracy = Math.max(1, location.getAccuracy());
		if(mVariance < 0){
			mTime = location.getTime();
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			mVariance = accuracy * accuracy;
		}else{
			long dt = location.getTime() - mTime;
			if(dt > 0){
				mVariance += dt * mQ * mQ / 1000;
				mTime = location.getTime();
			}
			float k = mVariance / (mVariance + accuracy * accuracy);
			mLat += k * (location.getLatitude() - mLat);
			mLng += k * (location.getLongitude() - mLng);
			mVariance = (1 - k) * mVariance;
		}
		Location result = new Location(location);
		result.setLatitude(mLat);
		result.setLongitude(mLng);
		result.setAccuracy((float) Math.sqrt(mVariance));
		result.setTime(mTime);
		return result;
	}
}
