/*
 * Shows one shared location on a map, using the intent extras "lat", "lng", "location", "id" and
 * "name". setUpMapIfNeeded centres the camera and drops a pin. Tapping the pin shows a one-line
 * bubble with the location text, and tapping the map removes it. The title-bar button asks for
 * route planning from the user's own position to this point.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LocationMessageActivity extends XMapActivity {

	private XMarker mDetailMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addImageButtonInTitleRight(R.drawable.nav_btn_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the user's current position, the target coordinates and the location
				// text.
				WUtils.requestRoutePlanning(LocationMessageActivity.this, getMyLocation(), getInputLatLng(), getLocation());
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		final String id=getIntent().getStringExtra("id");
		// Title precedence: the local user gets "my location". Anyone else gets the name extra or,
		// when that is empty, the cached vCard name. If both are empty, the generic location title
		// is used.
		if(IMKernel.isLocalUser(id)){
			attribute.mTitleText = getString(R.string.my_location);
		}else{
			final String name=getIntent().getStringExtra("name");
			String title=TextUtils.isEmpty(name)?
					VCardProvider.getInstance().getCacheName(id):
					name;
			if(TextUtils.isEmpty(title)){
				attribute.mTitleText=getString(R.string.location);
			}else{
				attribute.mTitleText=getString(R.string.location_msg_title,title);
			}
		}
		attribute.mAddBackButton=true;
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		final XLatLng latlng=getInputLatLng();
		// The camera moves to zoom 18 and a pin is added only when WUtils.isLocationEffective
		// accepts the coordinates.
		if(WUtils.isLocationEffective(latlng.getLat(), latlng.getLng())){
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(latlng, 18));
			XMarker marker=getMap().addMarker(new XMarkerOptions()
											.position(latlng)
											.anchor(0.5f, 0)
											.icon(XBitmapDescriptorFactory.fromResource(
													R.drawable.track_client_red)));
			// Storing the XLatLng as the marker object lets onMarkerClick recognise this pin.
			marker.setObject(latlng);
		}
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		final Object obj=marker.getObject();
		// The bubble's object is the string "detail", so tapping the bubble fails this check and
		// never stacks a second bubble. Any earlier bubble is destroyed first, so at most one
		// exists at a time.
		if(obj!=null && obj instanceof XLatLng){
			if(mDetailMarker!=null){
				mDetailMarker.destroy();
			}
			XLatLng latlng=(XLatLng) obj;
			
			TextView tv=new TextView(this);
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setBackgroundResource(R.drawable.map_area_statistics);
			tv.setPadding(WUtils.dipToPixel(8), WUtils.dipToPixel(8), WUtils.dipToPixel(8), 0);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setSingleLine();
			// The text is limited to the screen width minus 10 dip and is cut with an ellipsis at
			// the end.
			tv.setMaxWidth(XApplication.getScreenWidth()-WUtils.dipToPixel(10));
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(getLocation());
			
			// The bubble is anchored at its bottom centre, while the pin is anchored at its top
			// centre.
			mDetailMarker=getMap().addMarker(new XMarkerOptions()
										.position(latlng)
										.anchor(0.5f, 1)
										.icon(XBitmapDescriptorFactory.fromView(tv)));
			mDetailMarker.setObject("detail");
		}
		// The return value always comes from the superclass.
		return super.onMarkerClick(marker);
	}

	@Override
	public void onMapClick(XLatLng latlng) {
		super.onMapClick(latlng);
		if(mDetailMarker!=null){
			mDetailMarker.destroy();
			// Clearing the field stops a later map tap from destroying the same marker again.
			mDetailMarker=null;
		}
	}
	
	private String getLocation(){
		return getIntent().getStringExtra("location");
	}
	
	private XLatLng getInputLatLng(){
		// Missing extras default to 0.
		final double lat=getIntent().getDoubleExtra("lat", 0);
		final double lng=getIntent().getDoubleExtra("lng", 0);
		return new XLatLng(lat, lng);
	}

}
