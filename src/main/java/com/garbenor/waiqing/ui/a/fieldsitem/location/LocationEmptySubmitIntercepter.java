package com.garbenor.waiqing.ui.a.fieldsitem.location;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * When adding without a location yet, locates first and submits after
 */
public class LocationEmptySubmitIntercepter extends ActivityPlugin<FillActivity> 
		implements FillActivity.SubmitIntercepter,FillActivity.GetLocationPlugin{
	
	private boolean mWaiting;

	@Override
	public boolean onInterceptSubmit() {
		if(mActivity.isModify() || mActivity.getCurrentLocation() != null){
			return false;
		}
		mWaiting = true;
		mActivity.setXProgressText(WUtils.getString(R.string.info_item_locating));
		mActivity.showXProgressDialog();
		mActivity.requestLocate();
		return true;
	}

	@Override
	public void onRequestLocate() {
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		if(mWaiting){
			mWaiting = false;
			mActivity.dismissXProgressDialog();
			mActivity.continueSubmit(this);
		}
	}
}
