package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * A click on a widget in the row launches the child field (the view's tag is the child field id)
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
