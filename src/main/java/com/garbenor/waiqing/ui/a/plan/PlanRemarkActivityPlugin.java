/*
 * Keeps a map from client id to remark text. It opens AddPlanVisitRemarkActivity with a client's
 * current remark, stores the text that activity returns, and then tells each registered listener
 * which client id changed. The request code is generated on attach, so launchFillRemark depends on
 * the plugin being attached first.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.core.PluginHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class PlanRemarkActivityPlugin extends ActivityPlugin<BaseActivity>{
	
	private HashMap<String, String> 	mMapClientIdToRemarks;
	
	private int mRequestCodeAddRemark;
	
	private PluginHelper<Object> mPlugins;
	
	public PlanRemarkActivityPlugin() {
		this(new HashMap<String, String>());
	}
	
	/**
	 * The given map is used as is, so later puts are made in the caller's map.
	 */
	public PlanRemarkActivityPlugin(HashMap<String, String> remarks) {
		mMapClientIdToRemarks = remarks;
	}
	
	/**
	 * Listeners are kept in a PluginHelper created on first use and receive the changed client id.
	 */
	public PlanRemarkActivityPlugin addRemarkChangeListener(Listener<String> listener){
		if(mPlugins == null){
			mPlugins = new PluginHelper<Object>();
		}
		mPlugins.addManager(listener);
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mRequestCodeAddRemark = activity.generateRequestCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes or a non-OK result are ignored; the returned
		// DataContext supplies the client id and showString holds the text.
		if(requestCode == mRequestCodeAddRemark && resultCode == Activity.RESULT_OK){
			DataContext contentData = (DataContext) data.getSerializableExtra("result");
			
			mMapClientIdToRemarks.put(contentData.getId(), contentData.showString);
			
			if(mPlugins != null){
				for(Listener<String> l:mPlugins.getManagers(Listener.class)){
					l.onListenCallback(contentData.getId());
				}
			}
		}
	}
	
	/**
	 * A null map is ignored and the current map is kept.
	 */
	public void setRemarks(HashMap<String, String> mapRemarks){
		if(mapRemarks != null){
			mMapClientIdToRemarks = mapRemarks;
		}
	}
	
	private long currentTime;
	public void launchFillRemark(String clientId){
		// A call within 500 ms of the previous launch is dropped, so a double tap opens the remark
		// screen once.
		if(System.currentTimeMillis() - currentTime < 500){
			return;
		}
		currentTime = System.currentTimeMillis();
		Bundle bundle = AddPlanVisitRemarkActivity.buildBundle(clientId, getRemark(clientId));
		WUtils.buildChooseBundle(bundle, false);
		SystemUtils.launchActivityForResult(mActivity, AddPlanVisitRemarkActivity.class, bundle, mRequestCodeAddRemark);
	}
	
	public HashMap<String, String> getRemarks(){
		return mMapClientIdToRemarks;
	}
	
	public String getRemark(String clientId){
		return mMapClientIdToRemarks.get(clientId);
	}
}
