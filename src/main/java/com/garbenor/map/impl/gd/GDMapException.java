package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.MapException;

/**
 * An AMap location error code (AMapLocation.ERROR_CODE_*; 0 is success).
 */
public class GDMapException extends MapException {
	private static final long serialVersionUID = 1L;

	public GDMapException(int errorCode){
		super(errorCode, "amap location error " + errorCode);
	}

	@Override
	public boolean isPermissionDeny() {
		return getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
	}
}
