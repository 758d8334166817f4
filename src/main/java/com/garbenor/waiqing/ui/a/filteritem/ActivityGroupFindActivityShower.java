package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.Listener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.FindReceiver;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Filtering of a paged screen (ActivityGroup): the find screen shows the current page's filters; the
 * result is kept here and handed to the refresh listener (which refreshes the pages)
 */
public class ActivityGroupFindActivityShower implements FindActivityShower,FindReceiver{
	
	private Activity mActivity;
	private FindStyle mFindStyle;
	private HashMap<String, DataContext> mFilterDatas = new HashMap<String, DataContext>();
	private Listener<HashMap<String, DataContext>> mRefreshListener;
	
	public ActivityGroupFindActivityShower(Activity activity,FindStyle findStyle){
		mActivity = activity;
		mFindStyle = findStyle;
	}
	
	public ActivityGroupFindActivityShower setRefreshListener(Listener<HashMap<String, DataContext>> listener){
		mRefreshListener = listener;
		return this;
	}
	
	public HashMap<String, DataContext> getFilterDatas(){
		return mFilterDatas;
	}

	@Override
	public void showFindActivity(Bundle bundle) {
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putSerializable("filter_data", mFilterDatas);
		if(!bundle.containsKey("fun_id")){
			bundle.putString("fun_id", WUtils.getFunId(mActivity));
		}
		bundle.putString(Find2Activity.Extra_FindSource, Find2Activity.registerFindSource(this));
		// In the group's sliding menu when it has one, else as a screen of its own
		FindActivityShower menu = mActivity instanceof XActivityGroup ?
				((XActivityGroup)mActivity).getFindActivityShower() : null;
		if(menu != null){
			menu.showFindActivity(bundle);
		}else{
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(bundle.getString("fun_id"));
			Intent intent = new Intent(mActivity, fc == null ? Find2Activity.class : fc.getFindActivityClass());
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
		Activity page = mActivity instanceof ActivityGroup ? ((ActivityGroup)mActivity).getCurrentActivity() : null;
		if(page instanceof FindReceiver){
			return ((FindReceiver)page).getAllFilterItems();
		}
		return Collections.emptyList();
	}

	@Override
	public void refresh(HashMap<String, DataContext> dataMap) {
		mFilterDatas = dataMap == null ? new HashMap<String, DataContext>() : dataMap;
		if(mRefreshListener != null){
			mRefreshListener.onListenCallback(mFilterDatas);
		}
	}
}
