package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ActivityValueTransfer;

import java.util.HashMap;

/**
 * Adds the request params given when the screen was launched ({@link ActivityValueTransfer#addHttpMapValue}) to requests
 */
public class InputHttpValueActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		HashMap<String, String> values = ActivityValueTransfer.getInputHttpMapValue(mActivity);
		if(values != null){
			params.putAll(values);
		}
	}
}
