package com.garbenor.waiqing.ui.a.fieldsitem.location;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

/**
 * An item whose location can be chosen on a map: a map icon at the right
 */
public class ChooseLocationIconInfoItemUpdater implements InfoItemAdapter.InfoItemUpdater{

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		item.info(dc.showString);
		item.arrowResId(R.drawable.tab2_btn_map_b);
		return true;
	}
}
