package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ActivityValueTransfer;

import java.util.HashMap;

/**
 * 把启动界面时传入的请求参数（{@link ActivityValueTransfer#addHttpMapValue}）加入请求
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
