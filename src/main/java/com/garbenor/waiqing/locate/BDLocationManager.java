// Stand-in for the Baidu location SDK (see StandInSdkManager).
package com.garbenor.waiqing.locate;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.garbenor.map.XLocation;
import com.garbenor.map.impl.bd.XBBDLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Baidu SDK's part of the tracking service (sdk_type 2); a stand-in, see StandInSdkManager.
 */
public class BDLocationManager extends StandInSdkManager{
	private static final BDLocationManager sInstance = new BDLocationManager();

	public static BDLocationManager getInstance(){
		return sInstance;
	}

	@Override
	protected int getSdkType() {
		return 2;
	}

	@Override
	protected XLocation toLocation(AMapLocation fix) {
		BDLocation bd = new BDLocation();
		bd.setLatitude(fix.getLatitude());
		bd.setLongitude(fix.getLongitude());
		bd.setRadius(fix.getAccuracy());
		bd.setSpeed(fix.getSpeed());
		bd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime())));
		bd.setAddrStr(fix.getAddress());
		return new XBBDLocation(bd);
	}
}
