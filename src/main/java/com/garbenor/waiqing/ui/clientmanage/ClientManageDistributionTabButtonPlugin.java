/*
 * Adds a distribution tab button to the host activity when attached, and on a click on that button
 * launches ClientManageDistributionActivity under the client function id given at construction.
 * The chained setters and addFilterData only store values, so they must run before the click for
 * those values to reach the launched screen. Each value goes into the launch bundle only if it was
 * set.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.HashMap;

public class ClientManageDistributionTabButtonPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin{
	
	private String mInitTypeId;
	private String mInitDistributionTypeId;
	private long mWorkStartTime;
	private long mWorkEndTime;
	/**
	 * Marks that the work times were given, so start and end times of zero can still be sent;
	 * unset times are left out of the bundle.
	 */
	private boolean mWorkTimeSetted;
	/**
	 * Created on the first addFilterData call; while it is null no filter_data extra is sent.
	 */
	private HashMap<String, DataContext> mMapFilterDatas;
	
	private TabButtonAdapter mAdapter;
	private String mClientFunId;
	
	public ClientManageDistributionTabButtonPlugin(String clientFunId,TabButtonAdapter adapter){
		mClientFunId = clientFunId;
		mAdapter = adapter;
	}
	
	public ClientManageDistributionTabButtonPlugin setInitTypeId(String typeId){
		mInitTypeId = typeId;
		return this;
	}
	
	public ClientManageDistributionTabButtonPlugin setInitDistributionTypeId(String typeId){
		mInitDistributionTypeId = typeId;
		return this;
	}
	
	public ClientManageDistributionTabButtonPlugin setWorkStartAndEndTime(long start,long end){
		mWorkTimeSetted = true;
		mWorkStartTime = start;
		mWorkEndTime = end;
		return this;
	}
	
	/**
	 * A second call with the same key replaces the earlier DataContext.
	 */
	public ClientManageDistributionTabButtonPlugin addFilterData(String key,DataContext dataContext){
		if(mMapFilterDatas == null){
			mMapFilterDatas = new HashMap<String, DataContext>();
		}
		mMapFilterDatas.put(key, dataContext);
		return this;
	}
	
	@Override 
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Registers the button label here, so the click check below matches an item only if the
		// adapter uses this label text as the item id.
		mAdapter.addItem(R.string.clientmanage_distribution, R.drawable.tab_btn_map);
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,
			TabButtonAdapter.TabButtonInfo tabButtonInfo) {
		// Returning false for any other button lets the click fall through to other listeners.
		if(tabButtonInfo.getId().equals(mActivity.getString(R.string.clientmanage_distribution))){
			Bundle bundle = new Bundle();
			if(!TextUtils.isEmpty(mInitTypeId)){
				bundle.putString("init_type_id", mInitTypeId);
			}
			if(!TextUtils.isEmpty(mInitDistributionTypeId)){
				bundle.putString("init_distribution_type_id", mInitDistributionTypeId);
			}
			if(mWorkTimeSetted){
				bundle.putLong("work_start_time", mWorkStartTime);
				bundle.putLong("work_end_time", mWorkEndTime);
			}if(mMapFilterDatas != null){
				bundle.putSerializable("filter_data",mMapFilterDatas);
			}
			// The bundle holds only the optional extras set earlier, so a plugin with no setters
			// called launches with an empty bundle.
			FunUtils.launchActivity(mActivity, mClientFunId, ClientManageDistributionActivity.class, 
					bundle);
			return true;
		}
		return false;
	}

}
