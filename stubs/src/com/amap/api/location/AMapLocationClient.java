// Shadow of AMap location 5.5.0's AMapLocationClient (replaces the jar's class): there is no positioning
// here. A started client reports, on the main thread, the fix that the system property
// "waiqing.location" gives as "latitude,longitude[,accuracy in m[,address]]", at once and then every
// option interval (at least 1 s) until stopped (the city is the address up to "市"); without the property each report carries
// ERROR_CODE_FAILURE_LOCATION. As the SDK's, the last known fix is the latest any client got.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption mOption = new AMapLocationClientOption();
	private AMapLocationListener mListener;
	private static AMapLocation sLastLocation;
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			AMapLocation location = readLocation();
			if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				sLastLocation = location;
			}
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}
			if (mStarted && !mOption.isOnceLocation()) {
				mHandler.postDelayed(this, Math.max(1000L, mOption.getInterval()));
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void startLocation() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stopLocation() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public AMapLocation getLastKnownLocation() {
		return sLastLocation;
	}

	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	private static AMapLocation readLocation() {
		AMapLocation location = new AMapLocation("gps");
		location.setTime(System.currentTimeMillis());
		String setting = System.getProperty("waiqing.location");
		String[] parts = setting == null ? new String[0] : setting.split(",", 4);
		try {
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
		} catch (RuntimeException e) {
			location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
			location.setErrorInfo("no location: set the system property waiqing.location=latitude,longitude");
			return location;
		}
		location.setAccuracy(parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 10f);
		if (parts.length > 3) {
			String address = parts[3].trim();
			location.setAddress(address);
			if (address.indexOf('市') > 0) { // the SDK reports the city with the address
				location.setCity(address.substring(0, address.indexOf('市') + 1));
			}
		}
		location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
		location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
		return location;
	}
}
