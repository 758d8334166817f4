package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * 点击填写项时在项内直接编辑
 */
public class InfoItemEditLaunchProvider implements FillActivity.InfoItemLaunchProvider{
	
	private FillActivity mActivity;
	
	public InfoItemEditLaunchProvider(FillActivity activity){
		mActivity = activity;
	}

	@Override
	public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItem infoItem, View childView,
			FillActivity activity) {
		infoItem.useEdit(true);
		infoItem.mIsEditing = true;
		mActivity.notifyInfoItemChanged(infoItem.getId());
	}
}
