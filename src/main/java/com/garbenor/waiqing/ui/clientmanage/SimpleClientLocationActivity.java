/*
 * Shows one client's position on a map from coordinates passed in the launch intent, and offers
 * route planning from the user's own location to that client. launch packs longitude, latitude, an
 * address string and an optional title into extras. onInitAttribute takes the title from those
 * extras, onCreate binds the text views, setUpMapIfNeeded centres the camera and adds a labelled
 * marker, and a click on the navigate view reads the same extras again to request a route.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleClientLocationActivity extends XMapActivity{

	public static final String Extra_TitleString = "title_string";
	TextView mTvNavigate,mTvCompanyName,mTvCompanyAddr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the flag is already set while the base map activity
		// runs its own creation steps.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
		mTvCompanyName = (TextView)findViewById(R.id.tvCompanyName);
		mTvCompanyName.setVisibility(View.GONE);
		mTvCompanyAddr = (TextView)findViewById(R.id.tvCompanyAddr);
		WUtils.setTextEmptyGone(mTvCompanyAddr, getIntent().getStringExtra("address"),mTvCompanyAddr);
		mTvNavigate = (TextView)findViewById(R.id.tvNavigate);
		mTvNavigate.setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.client_location_activity;
		// An empty or absent title extra falls back to the look_location string resource.
		baseAttribute.mTitleText = getIntent().getStringExtra(Extra_TitleString);
		if(TextUtils.isEmpty(baseAttribute.mTitleText)) {
			baseAttribute.mTitleTextStringId = R.string.look_location;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == mTvNavigate){
			// Absent extras default to 0, so a launch without coordinates targets latitude 0,
			// longitude 0.
			double lng = getIntent().getDoubleExtra("clientlng", 0);
			double lat = getIntent().getDoubleExtra("clientlat", 0);
			String name = getIntent().getStringExtra("address");
			// XLatLng takes latitude first, while launch takes longitude first; keep the order
			// straight when changing either.
			XLatLng toPoi = new XLatLng(lat, lng);
			WUtils.requestRoutePlanning(this, getMyLocation(), toPoi, name);
		}
	}

	/**
	 * The company argument is stored under "address" and is used both as the visible address text
	 * and as the destination name for route planning.
	 */
	public static void launch(Activity activity,double clientLng,double clientLat,String title,String company){
		Intent it = new Intent(activity,SimpleClientLocationActivity.class);
		it.putExtra("clientlng", clientLng);
		it.putExtra("clientlat", clientLat);
		it.putExtra("address", company);
		it.putExtra(Extra_TitleString, title);
		activity.startActivity(it);
	}

	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		double lng = getIntent().getDoubleExtra("clientlng", 0);
		double lat = getIntent().getDoubleExtra("clientlat", 0);
		
		XLatLng latLng = new XLatLng(lat, lng);
        // Centres on the client at zoom level 15 each time the map is set up.
        getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(latLng, 15));
        
        // The marker icon is a TextView rendered to a bitmap: white text, 4dp top padding, centred
        // horizontally on the track_map_times background.
        TextView tv = new TextView(this);
        SystemUtils.setTextColorResId(tv, R.color.white);
        tv.setPadding(0, SystemUtils.dipToPixel(this, 4), 0, 0);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setBackgroundResource(R.drawable.track_map_times);
        tv.setText(R.string.customer);
        
        XMarkerOptions markerOptions = new XMarkerOptions().position(latLng).icon(XBitmapDescriptorFactory.fromView(tv));
        getMap().addMarker(markerOptions);
	}

	/**
	 * Does nothing with the reported location, so the only camera move this class makes is the one
	 * to the client in setUpMapIfNeeded.
	 */
	@Override
	protected void onMoveCameraToMyLocation(XLatLng latLng) {

	}

	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}

}
