/*
 * Shows an activity inside the behind view of a sliding menu hosted by an ActivityGroup, and
 * brings back the group's previous activity when the menu closes. showMenuActivity records the
 * current activity and starts the target through the group's LocalActivityManager, under an id
 * taken from its intent. It destroys the menu activity shown before, places the new window as the
 * behind view and opens the menu shortly afterwards. menuFinish shows the content, and the menu's
 * closed callback restarts the remembered activity with its own intent. Subclasses can adjust the
 * intent through onInitIntent.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

public class SlidingMenuActivityShower implements SlidingMenu.OnClosedListener{

	protected ActivityGroup mActivity;
	protected SlidingActivityHelper mSlidingHelper;
	/**
	 * Id of the activity shown in the menu. It is destroyed before the next one starts, so menu
	 * activities do not pile up in the group.
	 */
	protected String mLastMenuActivityId;
	
	protected Activity mCurrentActivity;
	
	public SlidingMenuActivityShower(ActivityGroup activity,SlidingActivityHelper helper){
		mActivity = activity;
		mSlidingHelper = helper;
		mSlidingHelper.getSlidingMenu().setOnClosedListener(this);
	}
	
	public void showMenuActivity(Class<?> cls,Bundle bundle){

		ActivityGroup activity = mActivity;
		String functionId = WUtils.getFunId(activity);			// 保存原功能模块id
		mCurrentActivity = activity.getCurrentActivity();
		
		Intent i = new Intent(activity, cls);
		if(bundle!=null){
			i.putExtras(bundle);
		}
		// onInitIntent runs before the launch manager sees the intent and before the fun_id
		// default is applied, so a subclass can set its own fun_id and keep it.
		onInitIntent(i);
		ActivityLaunchManager.getInstance().onStartActivity(i, activity);

		if(TextUtils.isEmpty(i.getStringExtra("fun_id"))){
			i.putExtra("fun_id", functionId);						// 设置功能模块id
		}
		
		if(!TextUtils.isEmpty(mLastMenuActivityId)){
			SystemUtils.destroy(activity, mLastMenuActivityId);
		}
		mLastMenuActivityId = WUtils.getActivityId(i);
		mSlidingHelper.setBehindContentView(activity.getLocalActivityManager().startActivity(mLastMenuActivityId, i).getDecorView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// Opening is posted with a 20 ms delay rather than done at once, so the new behind view
		// gets a turn of the message queue first.
		mSlidingHelper.getSlidingMenu().postDelayed(new Runnable() {
			public void run() {
				mSlidingHelper.getSlidingMenu().showMenu();
			}
		}, 20);
	}
	
	public SlidingActivityHelper getSlidingActivityHelper(){
		return mSlidingHelper;
	}
	
	@Override
	public void onClosed() {
		internalMenuFinish();
	}
	
	public void menuFinish(){
		mSlidingHelper.getSlidingMenu().showContent();
	}

	private void internalMenuFinish(){
		if(mCurrentActivity!=null){
			Class<?> cls = mCurrentActivity.getClass();
			// Restarting under the class name with the saved intent brings back the activity that
			// was current before the menu opened.
			mActivity.getLocalActivityManager().startActivity(cls.getName(), mCurrentActivity.getIntent());
		}
	}
	
	protected void onInitIntent(Intent i){
		
	}
	
}
