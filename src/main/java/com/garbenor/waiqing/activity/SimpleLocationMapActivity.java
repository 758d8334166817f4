/*
 * Centres the map on a coordinate passed in the launching intent and marks it with a red client
 * pin. The title is set through the attribute hook, and the camera and marker are applied only
 * after the base class has prepared the map.
 */
package com.garbenor.waiqing.activity;

import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SimpleLocationMapActivity extends XMapActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.location;
	};
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		
		// The "data" extra must hold a SerializableLatLng. When WUtils rejects the coordinate, the
		// map is left unmoved and unmarked.
		SerializableLatLng latlng = (SerializableLatLng) getIntent().getSerializableExtra("data");
		
		double lat = latlng.lat;
		double lng = latlng.lng;
		if(WUtils.isLocationEffective(lat, lng)){
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lat,lng), 18));
			//添加定位图标
			final ImageView ivLocation = new ImageView(this);
			// The pin is built from an ImageView that is never attached to a layout, so the
			// drawable resource can be turned into a view-based marker icon.
			ivLocation.setImageResource(R.drawable.track_client_red);
			getMap().addMarker(new XMarkerOptions().position(new XLatLng(lat,lng))
					.icon(XBitmapDescriptorFactory.fromView(ivLocation)));
		}
	}
}
