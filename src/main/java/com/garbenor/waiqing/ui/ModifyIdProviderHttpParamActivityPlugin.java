package com.garbenor.waiqing.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.BaseItem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * When modifying, sends the modified record's id: the "id" extra, or the id of the record in "data"
 */
public class ModifyIdProviderHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{
	
	private String mHttpKey;
	private boolean mJustUseDetail;
	
	public ModifyIdProviderHttpParamActivityPlugin(){
		this("id");
	}
	
	public ModifyIdProviderHttpParamActivityPlugin(String httpKey){
		mHttpKey = httpKey;
	}
	
	/**
	 * @param justUseDetail take only the id of the record in "data"
	 */
	public ModifyIdProviderHttpParamActivityPlugin setJustUseDetail(boolean justUseDetail){
		mJustUseDetail = justUseDetail;
		return this;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		Intent intent = mActivity.getIntent();
		String id = null;
		if(!mJustUseDetail){
			id = intent.getStringExtra("id");
		}
		if(TextUtils.isEmpty(id)){
			Serializable data = intent.getSerializableExtra("data");
			if(data instanceof BaseItem){
				id = ((BaseItem)data).getId();
			}
		}
		if(!TextUtils.isEmpty(id)){
			params.put(mHttpKey, id);
		}
	}
}
