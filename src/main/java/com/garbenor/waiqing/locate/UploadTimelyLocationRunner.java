package com.garbenor.waiqing.locate;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class UploadTimelyLocationRunner extends XHttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		// Parameters are read by position: 0 is the id, 2 is uptime and 3 is status, all strings.
		// The XLocation is found by type.
		String loc_id = (String)event.getParamAtIndex(0);
		XLocation loc = event.findParam(XLocation.class);
		String uptime = (String)event.getParamAtIndex(2);
		String status = (String)event.getParamAtIndex(3);

		RequestParams params = new RequestParams(locationToParams(loc));
		params.add("id", loc_id);
		params.add("uptime", uptime);
		params.add("status", status);
		doPost(event, URLUtils.UploadTimelyLocation, params);
		event.setSuccess(true);
	}
	
	/**
	 * A null location gives an empty map, so the post then carries only id, uptime and status.
	 */
	public static HashMap<String, String> locationToParams(XLocation loc){
		HashMap<String, String> params = new HashMap<String, String>();
		if(loc != null){
			params.put("lng", String.valueOf(loc.getLongitude()));
			params.put("lat", String.valueOf(loc.getLatitude()));
			params.put("location", XLocationManager.getLocationDesc(loc));
			params.put("location_type", WUtils.getLocationTypeHttpParam(loc));
			params.put("acc", String.valueOf(loc.getAccuracy()));
		}
		return params;
	}
}
