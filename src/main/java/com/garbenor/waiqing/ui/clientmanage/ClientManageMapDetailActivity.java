/*
 * Opens a map centred on one client's stored coordinates and marks that spot with a labelled
 * marker, while the user's own location is also tracked and marked. launch packs the client id,
 * longitude, latitude and an optional title into the intent. onInitAttribute and setUpMapIfNeeded
 * then read those extras back. ClientMapDetailActivityPlugin is registered once the base creation
 * has run.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;

public class ClientManageMapDetailActivity extends XMapActivity{
	
	public static final String Extra_TitleString = "title_string";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate, so it already holds while the base class runs its
		// creation.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
		registerPlugin(new ClientMapDetailActivityPlugin());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mTitleText = getIntent().getStringExtra(Extra_TitleString);
		
		// If no title is passed, or it is empty, the title falls back to the string resource
		// look_location.
		if(TextUtils.isEmpty(baseAttribute.mTitleText)){
			baseAttribute.mTitleTextStringId = R.string.look_location;
		}
	}
	
	public static void launch(Activity activity,String id,double lng,double lat,String title){
		Intent it = new Intent(activity,ClientManageMapDetailActivity.class);
		it.putExtra("id", id);
		it.putExtra("clientlng", lng);
		it.putExtra("clientlat", lat);
		it.putExtra(Extra_TitleString, title);
		activity.startActivity(it);
	}
	
	/**
	 * This empty override discards the base behaviour, so locating the user does not move the
	 * camera away from the client position set in setUpMapIfNeeded.
	 */
	@Override
	protected void onMoveCameraToMyLocation(XLatLng pos) {
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		// A missing extra falls back to 0, which puts the client at latitude 0, longitude 0.
		double lng = getIntent().getDoubleExtra("clientlng", 0);
		double lat = getIntent().getDoubleExtra("clientlat", 0);
		// XLatLng takes latitude first, which is the reverse of the argument order in launch, at a
		// fixed zoom of 15.
		getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lat, lng), 15));
		
		// The marker icon is this styled TextView converted to a bitmap, so it shows the
		// "customer" label on the track_map_times background.
		TextView clientLocation = new TextView(this);
		SystemUtils.setTextColorResId(clientLocation, R.color.white);
		clientLocation.setPadding(0, SystemUtils.dipToPixel(this, 4), 0, 0);
		clientLocation.setGravity(Gravity.CENTER_HORIZONTAL);
		clientLocation.setBackgroundResource(R.drawable.track_map_times);
		clientLocation.setText(R.string.customer);
		
		getMap().addMarker(new XMarkerOptions()
				.position(new XLatLng(lat, lng))
				.icon(XBitmapDescriptorFactory.fromView(clientLocation)));
	}

	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}
}
