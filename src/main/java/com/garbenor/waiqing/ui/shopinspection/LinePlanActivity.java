package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The inspection plan of one user on one day on the map: its stores ("/patrol/planuser") as
 * markers, joined in plan order.
 */
public class LinePlanActivity extends XMapActivity{
	
	public static Bundle buildLaunchBundle(long dayTimeMillis,String uid){
		Bundle bundle = new Bundle();
		bundle.putLong("day_time", dayTimeMillis);
		bundle.putString("uid", uid);
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(ShopInspectionURL.StorePlanStaffDay, 
				new SimpleGetListRunner<ShopInspectionClient>(ShopInspectionURL.StorePlanStaffDay, ShopInspectionClient.class));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", getIntent().getStringExtra("uid"));
		params.put("day_time", String.valueOf(WUtils.getDayZeroClockSecond(getIntent().getLongExtra("day_time", 0))));
		pushEvent(ShopInspectionURL.StorePlanStaffDay, params);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.map_mode;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(ShopInspectionURL.StorePlanStaffDay) && event.isSuccess()){
			@SuppressWarnings("unchecked")
			List<ShopInspectionClient> clients = event.findReturnParam(List.class);
			List<XLatLng> points = new ArrayList<XLatLng>();
			if(clients != null){
				for(ShopInspectionClient c : clients){
					if(WUtils.isLocationEffective(c.getLat(), c.getLng())){
						XLatLng ll = new XLatLng(c.getLat(), c.getLng());
						points.add(ll);
						getMap().addMarker(new XMarkerOptions().position(ll)
								.icon(XBitmapDescriptorFactory.fromResource(R.drawable.selector_track_map2_blue)));
					}
				}
			}
			if(points.size() > 1){
				getMap().addPolyline(new XPolylineOptions().addAll(points).color(WUtils.getColor(R.color.blue)).width(WUtils.dipToPixel(3)));
			}
			if(points.size() > 0){
				getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(new XLatLngBounds(points), WUtils.dipToPixel(50)));
			}
		}
	}
}
