// Stand-in for the Tencent location SDK (see StandInSdkManager).
package com.garbenor.waiqing.locate;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.XLocation;
import com.garbenor.map.impl.gd.GDLocation;

/**
 * The Tencent SDK's part of the tracking service (sdk_type 3); a stand-in, see StandInSdkManager.
 */
public class TXLocationManager extends StandInSdkManager{
	private static final TXLocationManager sInstance = new TXLocationManager();

	public static TXLocationManager getInstance(){
		return sInstance;
	}

	@Override
	protected int getSdkType() {
		return 3;
	}

	@Override
	protected XLocation toLocation(AMapLocation fix) {
		return new GDLocation(fix);
	}
}
