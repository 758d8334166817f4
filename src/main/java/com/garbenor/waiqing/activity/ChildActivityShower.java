package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

public class ChildActivityShower {
	
	protected Activity mCurrentActivity;
	protected String mLastActivityId;
	protected ActivityGroup mActivity;
	
	public ChildActivityShower(ActivityGroup activity) {
		mActivity = activity;
	}
	
	public Window createChildActivity(Intent intent,String id){
		Activity current = mActivity.getCurrentActivity();
		if(TextUtils.isEmpty(mLastActivityId)
				|| current != mActivity.getLocalActivityManager().getActivity(mLastActivityId)){
			mCurrentActivity = current;
		}
		
		ActivityLaunchManager.getInstance().onStartActivity(intent, mActivity);
		if(TextUtils.isEmpty(intent.getStringExtra("fun_id"))){
			intent.putExtra("fun_id", WUtils.getFunId(mActivity));
		}
		if(!TextUtils.isEmpty(mLastActivityId)){
			SystemUtils.destroy(mActivity, mLastActivityId);
		}
		mLastActivityId = id;
		Window w = mActivity.getLocalActivityManager().startActivity(mLastActivityId, intent);
		w.getDecorView().requestFocus();
		return w;
	}
	
	public void destory(){
		if(mCurrentActivity != null){
			Window window = mActivity.getLocalActivityManager().startActivity(mCurrentActivity.getClass().getName(),
					mCurrentActivity.getIntent());
			window.getDecorView().requestFocus();
		}
		SystemUtils.destroy(mActivity, mLastActivityId);
	}
}
