package com.garbenor.waiqing.activity.fun;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.garbenor.waiqing.activity.SlidingMenuActivityShower;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * Shows the find screen of the current tab in the tab host's sliding menu. A bundle added with
 * addCache is used by the next showing.
 */
public class FindActivityParentShower extends SlidingMenuActivityShower{
	
	private Bundle mCache;
	
	public FindActivityParentShower(ActivityGroup activity,SlidingActivityHelper helper){
		super(activity, helper);
	}
	
	public void addCache(Bundle bundle){
		mCache = bundle;
	}
	
	public void showFindActivity(Bundle bundle){
		Bundle b = new Bundle();
		if(mCache != null){
			b.putAll(mCache);
			mCache = null;
		}
		if(bundle != null){
			b.putAll(bundle);
		}
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(b.getString("fun_id"));
		showMenuActivity(fc == null ? Find2Activity.class : fc.getFindActivityClass(), b);
	}
	
	public void findFinish(){
		menuFinish();
	}
}
