package com.garbenor.waiqing.ui.report.order;

import android.content.Intent;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

/**
 * The warehouse item of the order confirm screen: the warehouse picker opens with the current
 * choice, and in offline mode too (where the list comes from the downloaded goods data).
 */
public class WarActivityPlugin extends ActivityPlugin<FillActivity> implements FillActivity.LaunchActivityInfoItemIntercepter{
	
	private final String mId;
	
	public WarActivityPlugin(String id){
		mId = id;
	}

	@Override
	public boolean onInterceptLaunchActivityInfoItem(Intent intent,
			FillActivity.InfoItemLaunchInfo itemLaunchInfo, InfoItemAdapter.InfoItem infoItem) {
		intent.putExtra("data", mActivity.getDataContext(mId));
		intent.putExtra("offline", mActivity.isOfflineMode());
		return false;
	}
}
