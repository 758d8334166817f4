package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * 点击行内的子控件时启动子字段（View的tag为子字段id）
 */
public class ChildFieldsItemLaunchClickListener implements View.OnClickListener{
	
	private FillActivity mActivity;
	
	public ChildFieldsItemLaunchClickListener(FillActivity activity){
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof String){
			mActivity.requestLaunchInfoItem((String)tag, v);
		}
	}
}
