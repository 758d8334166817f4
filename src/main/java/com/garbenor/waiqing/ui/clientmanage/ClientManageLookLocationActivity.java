/*
 * Shows one client on a map with a single marker and displays its company name and address. The
 * map also marks the user's own location, offers route planning to the client, and lets users with
 * edit rights move the client through ChangeLocationPlugin. The client comes from the "data"
 * intent extra and must be present, since onCreate reads its fields without a null check. A
 * finished location change comes back through changeLocationEnd, which moves the marker and
 * refreshes the labels.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientManageLookLocationActivity extends XMapActivity
		implements ChangeLocationPlugin.ChangeLocationCallback{
	
	/**
	 * When this extra is absent it counts as true, and the change panel then depends only on the
	 * client's edit right.
	 */
	public static final String Extra_CanChange = "map_canchange";
	
	public static final int REQUEST_CODE_CHANGE = 3978;
	
	@ViewInject(idString="tvCompanyName")
	TextView mTextViewCompanyName;
	@ViewInject(idString="tvCompanyAddr")
	TextView mTextViewCompanyAddr;
	@ViewInject(idString="flChange")
	FrameLayout mFrameLayout;
	@ViewInject(idString="tvChange")
	TextView mTextViewChange;
	@ViewInject(idString="divider")
	View mView;
	@ViewInject(idString="tvNavigate")
	TextView mTextViewNavigate;
	@ViewInject(idString="btnLocate")
	ImageView mImageViewLocate;
	
	private ClientManage mClientManage;
	private ChangeLocationPlugin mChangeLocationPlugin;
	private XMarker mClientMarker;
	
	public static void launch(Activity activity,ClientManage clientManage){
		if(clientManage == null){
			return;
		}
		Intent intent = new Intent(activity,ClientManageLookLocationActivity.class);
		intent.putExtra("data", clientManage);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the flag is already set while the base map activity is
		// created.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		// launch refuses a null client, so this extra is expected to be present here.
		mClientManage = (ClientManage) getIntent().getSerializableExtra("data");
		setClientMarker(mClientManage.lat, mClientManage.lng);
		
		setLocateMyViewId(R.id.btnLocate);
		
		mTextViewCompanyName.setText(mClientManage.company);
		mTextViewCompanyAddr.setText(mClientManage.location);
		
		// With the extra true but no edit right, the panel keeps whatever visibility the layout
		// gives it.
		if(getIntent().getBooleanExtra(Extra_CanChange, true)){
			if(mClientManage.auth != null && mClientManage.auth.edit){
				mFrameLayout.setVisibility(View.VISIBLE);
				mView.setVisibility(View.VISIBLE);
			}
		}else{
			mFrameLayout.setVisibility(View.GONE);
			mView.setVisibility(View.GONE);
		}
		
		mTextViewChange.setOnClickListener(this);
		mTextViewNavigate.setOnClickListener(this);
		
		mChangeLocationPlugin = new ChangeLocationPlugin(this);
		registerPlugin(mChangeLocationPlugin);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.look_location;
		attribute.mActivityLayoutId = R.layout.clientmanage_activity_looklocation;
	}
	
	@Override
	protected void onMoveCameraToMyLocation(XLatLng xLatLng) {
		super.onMoveCameraToMyLocation(xLatLng);
	}
	
	/**
	 * Centres the camera on the client at zoom level 15 whenever the base class sets up the map.
	 */
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(mClientManage.lat,mClientManage.lng), 15));
	}
	
	/**
	 * The progress dialog is closed whether or not the fix succeeded; only a failure shows a
	 * toast.
	 */
	@Override
	public void onGetLocationFinished(XLocation xLocation, boolean success) {
		dismissXProgressDialog();
		if(!success){
			mToastManager.show(R.string.toast_locate_fail);
		}
	}
	
	/**
	 * Only markers tagged with a ClientManage open the popup, so the own-location marker does
	 * nothing here.
	 */
	@Override
	public boolean onMarkerClick(XMarker marker) {
		Object obj = marker.getObject();
		if(obj != null){
			if(obj instanceof ClientManage){
				ClientManageMapPopupPlugin.show(this, (ClientManage)obj, marker);
			}
		}
		return false;	
	}
	
	private void setClientMarker(double lat,double lng){
		// Removing the previous marker keeps one client marker on the map after each location
		// change.
		if(mClientMarker != null){
			mClientMarker.remove();
		}
		getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lat,lng), 15));
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.map_client_blue_n);
    	mClientMarker = getMap().addMarker(new XMarkerOptions()
				.position(new XLatLng(lat, lng))
				.icon(XBitmapDescriptorFactory.fromView(imageView)));
    	// Tags the marker with the mClientManage field, not the argument, which lets onMarkerClick
    	// recognise the marker and open the popup.
    	mClientMarker.setObject(mClientManage);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if(id == R.id.tvChange){
			mChangeLocationPlugin.changeLocation(mClientManage);
		}else if(id == R.id.tvNavigate){
			// The route runs from the current location to the client's coordinates, with the
			// client's address used as the destination text.
			if(mClientManage != null){
				XLatLng end = new XLatLng(mClientManage.lat,mClientManage.lng);
				WUtils.requestRoutePlanning(this, getMyLocation(), end, mClientManage.location);
			}
		}
	}

	@Override
	public void changeLocationEnd(boolean success, ClientManage clientManage) {
		if(success){
			setClientMarker(clientManage.lat, clientManage.lng);
			mTextViewCompanyName.setText(clientManage.company);
			mTextViewCompanyAddr.setText(clientManage.location);
		}else{
			// On failure the client is read again from the launch intent and the marker and labels
			// stay as they were.
			mClientManage = (ClientManage) getIntent().getSerializableExtra("data");
			mToastManager.show(R.string.clientmanage_look_location_change_failed);
		}
	}

	/**
	 * Tells the base map activity to draw the user's own location marker in addition to the client
	 * marker.
	 */
	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}
}
