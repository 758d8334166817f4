package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.FindReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 多页界面（ActivityGroup）的筛选：筛选结果保存在这里，交给当前页刷新
 */
public class ActivityGroupFindActivityShower implements FindActivityShower,FindReceiver{
	
	private BaseActivity mActivity;
	private FindStyle mFindStyle;
	private HashMap<String, DataContext> mFilterDatas = new HashMap<String, DataContext>();
	private Listener<HashMap<String, DataContext>> mRefreshListener;
	
	public ActivityGroupFindActivityShower(BaseActivity activity,FindStyle findStyle){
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
		mFindStyle.getFindActivityShower(mActivity).showFindActivity(bundle);
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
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
