/*
 * Map screen for subordinates. onCreate registers a chain of map plugins: refresh, zoom controls,
 * clustered markers, two marker detail views and fence drawing. When the parent activity
 * implements the matching types, it is added as a plugin and set as the detail views' margin-top
 * calculator. Loading-animation calls fan out to the fence, cluster and detail plugins, and the
 * animation stops once the map has loaded. A marker tap first closes any open detail view and only
 * otherwise reaches the base handling.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XMarker;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate;
import com.garbenor.waiqing_core.R;

public class OffLineActivity extends XMapActivity implements LookSubordinateViewAnimateListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new OffLineRefreshLookSubordinatePlugin().setOffLineRefreshListener(this));
		registerPlugin(new MapViewZoomControlsPlugin());
		OffLineMapViewWithMarkerClusterPlugin offLineClusterPlugin=new OffLineMapViewWithMarkerClusterPlugin();
		offLineClusterPlugin.setBackgroundResource(R.drawable.track_map2_user_ab);
		offLineClusterPlugin.setMoveMapWhenDataReplace(true);
		registerPlugin(offLineClusterPlugin);
		// The list detail view takes the cluster plugin as a constructor argument, which links the
		// two plugins.
		MapViewMarkerDetailPluginWithListView pluginWithListView=new MapViewMarkerDetailPluginWithListView(offLineClusterPlugin);
		pluginWithListView.setBackground(R.drawable.track_map_tips_red);
		registerPlugin(pluginWithListView);
		
		OffLineMapViewMarkerDetailPluginWithTextView pluginWithTextView=new OffLineMapViewMarkerDetailPluginWithTextView();
		pluginWithTextView.setBackground(R.drawable.track_map_tips_red);
		registerPlugin(pluginWithTextView);
		registerPlugin(new MapViewWithMarkerFencePlugin().setIsFilterFence(true));
		
		if (getParent() instanceof ActivityBasePlugin) {
			registerPlugin((ActivityBasePlugin) getParent());
		}
		// This runs after both detail plugins are registered; a detail plugin registered later
		// would not get the parent's calculator.
		if (getParent() instanceof MapViewMarkerDetailViewMarginTopCalculate) {
			for (MapViewMarkerDetailPlugin markerDetailPlugin:getPlugins(MapViewMarkerDetailPlugin.class)) {
				markerDetailPlugin.setMarginTopCalculate((MapViewMarkerDetailViewMarginTopCalculate) getParent());
			}
		} 
	}
	
	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		// The loading animation ends once the map itself is ready.
		stopLoadingProgressAnimate();
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		// This runs after super, so getMap() already returns the set-up map.
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setCompassEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
	}
	
	@Override
	public float getDefaultZoom() {
		return 15.0f;
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		for (MapViewWithMarkerFencePlugin fencePlugin:getPlugins(MapViewWithMarkerFencePlugin.class)) {
			fencePlugin.startLoadingProgressAnimate();
		}
		for (MapViewWithMarkerClusterPlugin clusterPlugin:getPlugins(MapViewWithMarkerClusterPlugin.class)) {
			clusterPlugin.startLoadingProgressAnimate();
		}
		for (MapViewMarkerDetailPlugin markerDetailPlugin:getPlugins(MapViewMarkerDetailPlugin.class)) {
			markerDetailPlugin.startLoadingProgressAnimate();
		}
	}

	@Override
	public void stopLoadingProgressAnimate() {
		for (MapViewWithMarkerFencePlugin fencePlugin:getPlugins(MapViewWithMarkerFencePlugin.class)) {
			fencePlugin.stopLoadingProgressAnimate();
		}
		for (MapViewWithMarkerClusterPlugin clusterPlugin:getPlugins(MapViewWithMarkerClusterPlugin.class)) {
			clusterPlugin.stopLoadingProgressAnimate();
		}
		for (MapViewMarkerDetailPlugin markerDetailPlugin:getPlugins(MapViewMarkerDetailPlugin.class)) {
			markerDetailPlugin.stopLoadingProgressAnimate();
		}
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		boolean detailVisible=false;
		// The loop does not stop at the first visible detail, so every open detail view is hidden.
		// In that case the tap is consumed by returning true without calling super.
		for (MapViewMarkerDetailPlugin plugin:getPlugins(MapViewMarkerDetailPlugin.class)) {
			if (plugin.MarkerDetailVisible()) {
				plugin.hideMarkerDetailPlugin();
				detailVisible=true;
			}
		}
		if (!detailVisible) {
			detailVisible=super.onMarkerClick(marker);
		}
		return detailVisible;
	}
}
