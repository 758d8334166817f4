/*
 * Shows a map with two labelled markers, one for a client's stored position and one for where a
 * visit was recorded, then frames both points in the camera. launch packs the four coordinates
 * into the Intent, and onMapLoaded reads them back and adds a marker for each pair with no zero
 * coordinate. When both pairs pass WUtils.isLocationEffective, it shows their distance as a
 * subtitle. It then moves the camera to the bounds of the points that were included. A zero
 * latitude or longitude means "no location", which matches the default of 0 that getDoubleExtra
 * returns when an extra is absent.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientVisitLookLocationActivity extends XMapActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.look_location;
	}
	
	/**
	 * The extra keys must match the ones onMapLoaded reads. The arguments come longitude before
	 * latitude for each point, while the marker methods take latitude first.
	 */
	public static void launch(Activity activity,double clientlng,double clientlat,double visitlng,double visitlat){
		Intent intent = new Intent(activity,ClientVisitLookLocationActivity.class);
		intent.putExtra("clientlng", clientlng);
		intent.putExtra("clientlat", clientlat);
		intent.putExtra("visitlng", visitlng);
		intent.putExtra("visitlat", visitlat);
		activity.startActivity(intent);
	}
	
	protected void addClientMarker(double lat,double lng) {
		// A zero in either coordinate counts as a missing point, so no marker is drawn. This also
		// skips real points that lie exactly on the equator or the prime meridian.
		if(lat == 0 || lng == 0){
			return;
		}
		// The marker icon is drawn from this TextView; its blue background and customer label set
		// it apart from the green visit marker.
		TextView tv = new TextView(this);
		SystemUtils.setTextColorResId(tv, R.color.white);
		tv.setPadding(0, SystemUtils.dipToPixel(this, 4), 0, 0);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setBackgroundResource(R.drawable.track_map_blue);
		tv.setText(R.string.customer);
		getMap().addMarker(new XMarkerOptions()
			.position(new XLatLng(lat,lng))
			.icon(XBitmapDescriptorFactory.fromView(tv)));
	}
	
	protected void addVisitMarker(double lat,double lng) {
		if(lat == 0 || lng == 0){
			return;
		}
		TextView tv = new TextView(this);
		SystemUtils.setTextColorResId(tv, R.color.white);
		tv.setPadding(0, SystemUtils.dipToPixel(this, 4), 0, 0);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setBackgroundResource(R.drawable.track_map_green);
		tv.setText(R.string.visit);
		getMap().addMarker(new XMarkerOptions()
			.position(new XLatLng(lat,lng))
			.icon(XBitmapDescriptorFactory.fromView(tv)));
	}
	
	@Override
	public void onMapLoaded() {
		double clientlng = getIntent().getDoubleExtra("clientlng", 0);
		double clientlat = getIntent().getDoubleExtra("clientlat", 0);
		double visitlng = getIntent().getDoubleExtra("visitlng", 0);
		double visitlat = getIntent().getDoubleExtra("visitlat", 0);
		// The values are passed in latitude, longitude order here, because the extras were read
		// longitude first.
		addVisitMarker(visitlat,visitlng);
		addClientMarker(clientlat,clientlng);
		XLatLngBounds.Builder builder = XLatLngBounds.builder();
		// Only points with no zero coordinate go into the bounds, the same test the marker methods
		// apply, so the camera frames just the markers that were drawn.
		if(clientlat != 0 && clientlng != 0){
			builder.include(new XLatLng(clientlat, clientlng));
		}
		if(visitlat != 0 && visitlng != 0){
			builder.include(new XLatLng(visitlat, visitlng));
		}
		if(WUtils.isLocationEffective(clientlat, clientlng) 
			&& WUtils.isLocationEffective(visitlat, visitlng)){
			double dis = MapUtils.calculateLocationDistance(clientlat, clientlng, visitlat, visitlng);
			// The distance is cut to a whole number by the long cast, so 123.9 shows as 123. The
			// R.string.mi unit text follows it.
			addSubTitle().setText(WUtils.getString(R.string.clientvisit_dis)+(long)dis+WUtils.getString(R.string.mi));
		}
		// The 50 dp padding keeps the markers away from the map edge once the camera is fitted to
		// the bounds.
		getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(builder.build(), SystemUtils.dipToPixel(this, 50)));
		
	}
}
