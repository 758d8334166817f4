package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

import com.garbenor.core.Listener;
import com.garbenor.waiqing.activity.fun.FindActivityShower;

/**
 * Adds to the launch bundle before the filter screen opens
 */
public class FindActivityBundleInitShower implements FindActivityShower{
	
	private FindActivityShower mShower;
	private Listener<Bundle> mIniter;
	
	public FindActivityBundleInitShower(FindActivityShower shower,Listener<Bundle> initer){
		mShower = shower;
		mIniter = initer;
	}

	@Override
	public void showFindActivity(Bundle bundle) {
		if(bundle == null){
			bundle = new Bundle();
		}
		mIniter.onListenCallback(bundle);
		mShower.showFindActivity(bundle);
	}
}
