package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * Sends the current user's id and name
 */
public class UserInfoHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{
	
	private String mIdKey = "uid";
	private String mNameKey = "name";
	
	public UserInfoHttpParamActivityPlugin setNameKey(String key){
		mNameKey = key;
		return this;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.put(mIdKey, IMKernel.getLocalUser());
		params.put(mNameKey, WUtils.getSelfName());
	}
}
