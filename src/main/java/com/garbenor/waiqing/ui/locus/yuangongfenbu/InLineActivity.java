/*
 * Map screen of subordinate locations built from plugins: refresh, zoom, a progress plugin with a
 * status filter, a locating plugin with type parameter "2", marker clustering with two detail
 * views, and a fence filter. It uses InWorkActivity's HTTP runners for the locate-request and
 * locate-result events. A parent tab activity can join as a plugin and supply the detail views'
 * top margin. A marker tap first closes any open detail view.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.map.XMarker;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

/**
 * 在线
 */
public class InLineActivity extends XMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerPlugin(new RefreshLookSubordinatePlugin());
		registerPlugin(new MapViewZoomControlsPlugin());


		registerPlugin(new LookSubordinateProgressActivityPlugin(LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute.createDistributeAttribute(),
				new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(0) {

			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation contanct) {

				return contanct.subordinate.statu.status.equals("1") ;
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


		registerPlugin(new LookSubordinatePlugin().setTypeHttpParam("2"));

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

		// These runners are registered each time this activity is created. The runner classes are
		// defined in InWorkActivity.
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_SendLocateRequst, new InWorkActivity.getSubordinate());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetLocateResult,
				new InWorkActivity.getLocationStatus());

	}


	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		//		gesture
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setCompassEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);

	}



	@Override
	public boolean onMarkerClick(XMarker marker) {

		boolean handle = false;
		// Every visible detail view is hidden. For example, if one of two is open, it closes and
		// the tap is consumed without the default marker handling.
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
}
