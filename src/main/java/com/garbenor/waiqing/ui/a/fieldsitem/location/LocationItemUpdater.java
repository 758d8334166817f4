package com.garbenor.waiqing.ui.a.fieldsitem.location;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

/**
 * Shows the location; with coordinates a map icon (click to view)
 */
public class LocationItemUpdater implements InfoItemAdapter.InfoItemUpdater{
	
	private int mIconResId;
	
	public LocationItemUpdater(){
		this(R.drawable.tab2_btn_map_b);
	}
	
	public LocationItemUpdater(int iconResId){
		mIconResId = iconResId;
	}

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		item.info(dc.showString);
		item.arrowResId(dc.getItem(SerializableLatLng.class) == null ? 0 : mIconResId);
		return true;
	}
}
