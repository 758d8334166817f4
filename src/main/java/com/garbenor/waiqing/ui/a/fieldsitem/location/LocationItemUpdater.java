package com.garbenor.waiqing.ui.a.fieldsitem.location;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

/**
 * 显示位置；有经纬度时显示地图图标（可点击查看）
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
