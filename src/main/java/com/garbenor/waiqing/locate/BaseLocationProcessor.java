package com.garbenor.waiqing.locate;

import com.garbenor.core.FileLogger;
import com.garbenor.map.MapException;
import com.garbenor.map.XLocation;

/**
 * Splits the service's fixes into good ones and failures, and notes a refused location permission.
 */
public abstract class BaseLocationProcessor implements LocateService.XBLocationProcessor{

	protected boolean mHasMockSoftware;
	protected boolean mIsPermissionDeny;

	@Override
	public void onLocationChanged(XLocation location) {
		MapException e = location.getException();
		if(e == null || e.getErrorCode() == 0){
			onLocationSuccess(location);
		}else{
			onLocationFail(location);
		}
	}

	protected abstract void onLocationSuccess(XLocation location);

	protected void onLocationFail(XLocation location){
		MapException e = location.getException();
		FileLogger.getInstance("locate").log("locate fail:" + e.getErrorCode());
		if(e.isPermissionDeny()){
			mIsPermissionDeny = true;
		}
	}
}
