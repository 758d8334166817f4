/*
 * Activity plugin that changes a client's location. On attach it asks for location permission,
 * registers a basic runner for the edit URL and starts a location request; the fix it returns is
 * kept as a fallback. changeLocation stores the client and opens ChooseLocationActivity, set to
 * the client's saved position, or to the current fix when the saved one is not valid. On a usable
 * result it updates the client in place and pushes the edit event, and onActivityEventEnd reports
 * the outcome to the callback. All three steps share mClientManage.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.ui.a.fieldsitem.location.ChooseLocationActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ChangeLocationPlugin extends ActivityPlugin<BaseActivity> 
		implements BaseActivity.OnActivityEventEndPlugin,XLocationManager.OnGetLocationListener{

	/**
	 * Used to pick out the chooser's result in onActivityResult.
	 */
	public static final int REQUEST_CODE_CHANGE = 2141;
	
	private XLocation mCurrentLocation;
	private ClientManage mClientManage;
	private String mEditUrl;
	
	private ChangeLocationCallback mCallback;
	
	public ChangeLocationPlugin(){}
	
	public ChangeLocationPlugin(ChangeLocationCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Replaces any earlier callback, since only one is held.
	 */
	public void addChangeLocationCallback(ChangeLocationCallback callback){
		this.mCallback = callback;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		PermissionManager.getInstance().checkAndRequestLocation(activity);
		mEditUrl = ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageEditLocation;
		AndroidEventManager.getInstance().registerEventRunner(mEditUrl, new SimpleRunner(mEditUrl));
		
		// The result comes back in onGetLocationFinished.
		XLocationManager.requestGetLocation(this, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location callbacks once the activity is gone.
		XLocationManager.cancelLocationListener(this);
	}
	
	public void changeLocation(ClientManage cm){
		Bundle b = new Bundle();
		mClientManage = cm;
		// With a null client nothing opens. If neither the saved position nor a current fix is
		// available, the chooser opens with an empty bundle.
		if(cm != null){
			if(WUtils.isLocationEffective(cm.lat, cm.lng)){
				DataContext dc = new DataContext(cm.location);
		    	dc.setItem(new SerializableLatLng(cm.lat,cm.lng));
				b.putSerializable("data", dc);
			}else{
				if(mCurrentLocation != null){
					DataContext dc = new DataContext(mCurrentLocation.getAddress());
			    	dc.setItem(new SerializableLatLng(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()));
					b.putSerializable("data", dc);
				}
			}
			SystemUtils.launchActivityForResult(mActivity, ChooseLocationActivity.class, b, REQUEST_CODE_CHANGE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on mClientManage, which changeLocation set before the chooser opened.
		if(requestCode==REQUEST_CODE_CHANGE && data!=null){
			DataContext dc = (DataContext) data.getSerializableExtra("result");
			if(null != dc){
				String location = dc.getId();
				SerializableLatLng slp = dc.getItem(SerializableLatLng.class);
		        // An empty address or missing coordinates leaves the client unchanged and sends
		        // nothing.
		        if(!TextUtils.isEmpty(location) && null!=slp){
		        	// The client object is changed before the server replies. If the edit fails,
		        	// the callback gets null, but these fields keep their new values.
		        	mClientManage.location = location;
		        	mClientManage.lat = slp.lat;
		        	mClientManage.lng = slp.lng;
		        	
		        	HashMap<String,String> params = new HashMap<String,String>();
		        	params.put("id", mClientManage.getId());
		        	params.put("location", location);
		        	params.put("lat", String.valueOf(slp.lat));
		        	params.put("lng", String.valueOf(slp.lng));
		        	mActivity.pushEvent(mEditUrl, params);
		        }
			}
		}
	}
	
	@Override
	public void onActivityEventEnd(Event e) {
		// Handles only events for this plugin's edit URL. On success the callback gets the updated
		// client, and on failure it gets null.
		if(e.isEventCode(mEditUrl)){
			if(e.isSuccess()){
				if(mCallback!=null){
					mCallback.changeLocationEnd(true, mClientManage);
				}
			}else{
				if(mCallback!=null){
					mCallback.changeLocationEnd(false, null);
				}
			}
		}
	}
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		// A failed request keeps any earlier fix.
		if(success){
			mCurrentLocation = location;
		}
	}
	
	public interface ChangeLocationCallback{

		void changeLocationEnd(boolean success, ClientManage clientManage);
		
	}
}
