package com.garbenor.waiqing.ui.a.fieldsitem.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.SimpleLocationMapActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * A click on the location shows it on a map
 */
public class LocationInfoItemChildViewClickHandler implements FieldsBaseActivity.InfoItemChildViewClickHandler{

	@Override
	public void onHandleChildViewClicked(InfoItem infoItem, int viewId, View view) {
		DataContext dc = infoItem.mDataContext;
		SerializableLatLng latlng = dc == null ? null : dc.getItem(SerializableLatLng.class);
		if(latlng != null){
			Bundle b = new Bundle();
			b.putSerializable("data", latlng);
			SystemUtils.launchActivity((Activity)view.getContext(), SimpleLocationMapActivity.class, b);
		}
	}
}
