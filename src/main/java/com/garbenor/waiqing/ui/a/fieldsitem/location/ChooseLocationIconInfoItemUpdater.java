package com.garbenor.waiqing.ui.a.fieldsitem.location;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

/**
 * 可在地图上选位置的项：右侧显示地图图标
 */
public class ChooseLocationIconInfoItemUpdater implements InfoItemAdapter.InfoItemUpdater{

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		item.info(dc.showString);
		item.arrowResId(R.drawable.tab2_btn_map_b);
		return true;
	}
}
