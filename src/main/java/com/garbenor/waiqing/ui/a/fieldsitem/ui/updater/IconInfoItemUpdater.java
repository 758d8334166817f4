package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * 有内容时右侧显示图标（点击图标处理由InfoItemChildViewClickHandler完成）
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
