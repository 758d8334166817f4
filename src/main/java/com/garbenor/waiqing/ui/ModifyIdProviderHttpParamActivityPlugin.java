package com.garbenor.waiqing.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.BaseItem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 修改时提交被修改记录的id：取启动参数"id"，或"data"中记录的id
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
	 * @param justUseDetail 只取"data"中记录的id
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
