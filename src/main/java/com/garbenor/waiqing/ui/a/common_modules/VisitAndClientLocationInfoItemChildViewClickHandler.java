/*
 * Handles taps on child views of a location info item. It takes the SerializableLatLng from the
 * item's DataContext and opens the visit location screen with it, doing nothing when either is
 * missing.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.app.Activity;
import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitLookLocationActivity;

public class VisitAndClientLocationInfoItemChildViewClickHandler implements
		FieldsBaseActivity.InfoItemChildViewClickHandler {

	@Override
	public void onHandleChildViewClicked(InfoItemAdapter.InfoItem infoItem,
			int viewId, View view) {
			DataContext dc = infoItem.mDataContext;
			if(dc != null){
				SerializableLatLng slatLng = dc.getItem(SerializableLatLng.class);
				if(slatLng != null){
					// The view id is ignored, and the view's context must be an Activity for this
					// cast. The second point (lng2, lat2) is passed before the first.
					ClientVisitLookLocationActivity.launch((Activity)view.getContext(),
							slatLng.lng2, slatLng.lat2, slatLng.lng, slatLng.lat);
				}
			}
	}

}
