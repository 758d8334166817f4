package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * A click on the fill item edits it in place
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
