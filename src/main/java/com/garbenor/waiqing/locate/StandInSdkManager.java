// Stand-in for the Baidu and Tencent location SDKs: fixes come from the AMap stand-in client.
package com.garbenor.waiqing.locate;

import android.app.Service;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.map.MockLocationCheckManager;
import com.garbenor.map.XLocation;

/**
 * Stand-in for the Baidu and Tencent location SDKs of the tracking service (neither SDK is here):
 * each locating round takes one fix from an AMap client (the stand-in that reports the fix of the
 * "waiqing.location" setting) in the same GCJ-02 coordinates, and hands it to the service as this
 * SDK's result; a round stopped before a fix hands on none.
 */
abstract class StandInSdkManager implements LocateServiceListener, AMapLocationListener{
	private AMapLocationClient mClient;
	private LocateService mService;

	/**
	 * The LocationInfo.sdk_type of this SDK.
	 */
	protected abstract int getSdkType();

	protected abstract XLocation toLocation(AMapLocation fix);

	@Override
	public void onLocateServiceCreated(Service service) {
	}

	@Override
	public void onLocateStarted(Service service) {
		if(mClient != null || !(service instanceof LocateService)){
			return;
		}
		mService = (LocateService) service;
		mClient = new AMapLocationClient(service);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setInterval(5000);
		mClient.setLocationOption(option);
		mClient.setLocationListener(this);
		mClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation fix) {
		if(mClient != null && fix.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
			LocateService.LocationInfo info = new LocateService.LocationInfo(toLocation(fix),
					XApplication.getFixSystemTime() / 1000, MockLocationCheckManager.getInstance().hasMockSoftware());
			info.sdk_type = getSdkType();
			end(info);
		}
	}

	/**
	 * Ends a running round without a fix.
	 */
	public void stop(){
		if(mClient != null){
			FileLogger.getInstance("locate").log("sdk " + getSdkType() + " stop without location");
			end(null);
		}
	}

	private void end(LocateService.LocationInfo info){
		mClient.onDestroy();
		mClient = null;
		mService.onGaodeLocationInfo(info);
	}

	@Override
	public void onLocateServiceDestroyed(Service service) {
		if(mClient != null){
			mClient.onDestroy();
			mClient = null;
		}
	}
}
