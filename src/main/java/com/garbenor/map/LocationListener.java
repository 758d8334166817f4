package com.garbenor.map;

import android.os.Bundle;

/**
 * Hears the fixes of a LocationManagerProxy, like android.location.LocationListener.
 */
public interface LocationListener {
	public void onLocationChanged(XLocation location);

	public void onStatusChanged(String provider,int status,Bundle extras);

	public void onProviderEnabled(String provider);

	public void onProviderDisabled(String provider);
}
