/*
 * Map screen of subordinate locations with the same plugin stack as InLineActivity, but with the
 * realtime progress attribute and type parameter "1". Its nested HTTP runners serve both screens.
 * getSubordinate posts the locate request and returns the located and failed users, and
 * getLocationStatus posts the result query and returns status entries. Both runners take their
 * RequestParams from the event's first parameter and pass their results back through the event's
 * return parameters.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.XMarker;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 在岗
 */
public class InWorkActivity extends XMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		registerPlugin(new RefreshLookSubordinatePlugin());

		registerPlugin(new MapViewZoomControlsPlugin());

		registerPlugin(new LookSubordinateProgressActivityPlugin(LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute.createRealtimeAttribute(),
				new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(0) {

			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation contanct) {

				return contanct.subordinate.statu.status.equals("1");
			}
		}).setStopButtonClickListener(new LookSubordinateProgressActivityPlugin.StopButtonClickListener() {

			@Override
			public void onStopLookSubordinate() {

				// A stop pressed in the progress UI is passed to every locating plugin.
				for (LookSubordinatePlugin plugin : getPlugins(LookSubordinatePlugin.class)) {

					plugin.onStopLookSubordinate();
				}

			}
		}));


		// InLineActivity sends "2" here. The rest of the stack is the same.
		registerPlugin(new LookSubordinatePlugin().setTypeHttpParam("1"));


		MapViewWithMarkerClusterPlugin markerplugin = new MapViewWithMarkerClusterPlugin().setBackgroundResource(R.drawable.track_map2_user);
		registerPlugin(markerplugin);
		registerPlugin(new MapViewMarkerDetailPluginWithListView(markerplugin));
		registerPlugin(new MapViewMarkerDetailPluginWithTextView());

		registerPlugin(new MapViewWithMarkerFencePlugin().setIsFilterFence(true));

		if(getParent() instanceof ActivityBasePlugin){
			registerPlugin((ActivityBasePlugin) getParent());
		}
		// A parent that can calculate the margin sets the top margin of every detail plugin found
		// here.
		if(getParent() instanceof MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate){
			for (MapViewMarkerDetailPlugin plugin : getPlugins(MapViewMarkerDetailPlugin.class)) {
				plugin.setMarginTopCalculate((MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate) getParent());
			}
		}

		// InLineActivity registers these same runner classes for the same event codes.
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_SendLocateRequst, new getSubordinate());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetLocateResult,
				new getLocationStatus());


	}


	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		//		gesture
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		// Rotation, compass and tilt are turned off once the base setup has prepared the map.
		getMap().getUiSettings().setCompassEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);

	}


	@Override
	public boolean onMarkerClick(XMarker marker) {

		boolean handle = false;
		// Every visible detail view is hidden, and the tap is consumed only if at least one was
		// open.
		for (MapViewMarkerDetailPlugin plugin : getPlugins(MapViewMarkerDetailPlugin.class)) {
			if (plugin.MarkerDetailVisible()) {
				plugin.hideMarkerDetailPlugin();
				handle = true;
			}
		}

		if(!handle)
			return super.onMarkerClick(marker);		

		return handle;

	}

	public static class getLocationStatus extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			// The event is marked successful only when the response has a "list" array, which is
			// parsed into Status objects and returned.
			JSONObject object = doPost(event, URLUtils.LocusGetLocateResult, (RequestParams) event.getParamAtIndex(0));
			if (object.has("list")) {

				event.addReturnParam(JsonParseUtils.parseArrays(object.getJSONArray("list"), LookSubordinatePlugin.Status.class));
				event.setSuccess(true);
			}
		}
	}

	public static class getSubordinate extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject object = doPost(event, URLUtils.LocusSendLocateRequst, (RequestParams) event.getParamAtIndex(0));

			// The map can end up empty, or hold "list", "err_list" or both, each parsed as
			// LocationUserInfo.
			HashMap<String, List<?>> map = new HashMap<String, List<?>>();

			if (object.has("list")) {

				map.put("list",
						JsonParseUtils.parseArrays(object.getJSONArray("list"),
								LookSubordinatePlugin.LocationUserInfo.class));
			}
			if (object.has("err_list")) {
				map.put("err_list",
						JsonParseUtils.parseArrays(object.getJSONArray("err_list"),
								LookSubordinatePlugin.LocationUserInfo.class));
			}

			event.addReturnParam(map);
			// Success is set even when neither key was present, so consumers must check which keys
			// the map holds.
			event.setSuccess(true);

		}
	}


}
