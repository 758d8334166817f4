package com.garbenor.waiqing.ui.offline;

import android.app.Activity;

import com.garbenor.waiqing.utils.WUtils;

/**
 * Event param that names the activity a request comes from, so OfflineManager can answer it
 * locally when that activity is in offline mode.
 */
public class OfflineEventParam {
	
	private final Activity mActivity;
	
	public OfflineEventParam(Activity activity){
		mActivity = activity;
	}
	
	public boolean isOffline(){
		return mActivity != null && WUtils.isOfflineMode(mActivity);
	}
}
