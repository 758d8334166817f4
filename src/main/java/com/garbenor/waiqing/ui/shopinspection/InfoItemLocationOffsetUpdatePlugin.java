package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * Shows how far the user's location is from the client (in meters as the value, "350m" or "2km"
 * as text), each time a location comes.
 */
public class InfoItemLocationOffsetUpdatePlugin extends ActivityPlugin<FillActivity> implements FillActivity.GetLocationPlugin{
	
	private final String mItemId;
	private final XLatLng mClientLatLng;
	
	public InfoItemLocationOffsetUpdatePlugin(String itemId,XLatLng clientLatLng){
		mItemId = itemId;
		mClientLatLng = clientLatLng;
	}

	@Override
	public void onRequestLocate() {
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		if(success && location != null){
			long offset = (long) MapUtils.calculateLocationDistance(mClientLatLng, 
					new XLatLng(location.getLatitude(), location.getLongitude()));
			mActivity.setDataContextUpdateUI(mItemId, 
					new DataContext(String.valueOf(offset), ShopInspectionUtils.buildDeviationShowString(offset)));
		}
	}
}
