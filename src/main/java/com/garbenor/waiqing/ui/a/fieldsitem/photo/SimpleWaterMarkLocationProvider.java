package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

/**
 * 拍照时定位，提供照片水印用的位置
 */
public class SimpleWaterMarkLocationProvider extends ActivityPlugin<BaseActivity> implements XLocationManager.OnGetLocationListener{
	
	private String mLocation;
	private double mLat;
	private double mLng;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder()
				.setAutoClear(false)
				.setNeedDesc(true));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XLocationManager.cancelLocationListener(this);
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		if(success){
			mLocation = XLocationManager.getLocationDesc(location);
			mLat = location.getLatitude();
			mLng = location.getLongitude();
		}
	}
	
	/**
	 * 位置描述，未定位到时为null
	 */
	public String getLocation(){
		return mLocation;
	}
	
	public double getLat(){
		return mLat;
	}
	
	public double getLng(){
		return mLng;
	}
}
