package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * Puts an icon before the name of an item.
 */
public class NameIconInfoItemUpdater implements InfoItemAdapter.InfoItemUpdater{
	
	private final int mIconResId;
	
	public NameIconInfoItemUpdater(int iconResId){
		mIconResId = iconResId;
	}

	@Override
	public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dataContext) {
		item.nameIcon(mIconResId);
		return false;
	}
}
