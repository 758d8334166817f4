package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

/**
 * Locates while taking photos and provides the location of the photo watermark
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
	 * The location description; null before a location is known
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
