package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * Shows an icon at the right while there is a value (its click is handled by an InfoItemChildViewClickHandler)
 */
public class IconInfoItemUpdater implements InfoItemAdapter.InfoItemUpdater{
	
	private int mIconResId;
	
	public IconInfoItemUpdater(int iconResId){
		mIconResId = iconResId;
	}

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		item.info(dc.showString);
		item.arrowResId(TextUtils.isEmpty(dc.showString) ? 0 : mIconResId);
		return true;
	}
}
