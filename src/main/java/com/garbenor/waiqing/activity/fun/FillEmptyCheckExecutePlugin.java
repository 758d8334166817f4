package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;

/**
 * Checks the required fields once the fill screen is built, and keeps its submit button enabled
 * only while none of them is empty.
 */
public class FillEmptyCheckExecutePlugin extends ActivityPlugin<FillActivity> implements FillActivity.CheckInfoItemEmptyEndPlugin{
	
	private FillActivity mFillActivity;
	
	public FillEmptyCheckExecutePlugin(FillActivity activity){
		mFillActivity = activity;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mFillActivity.checkInfoItemEmpty();
	}

	@Override
	public void onHandleCheckInfoItemEmptyEnd(boolean enable) {
		FillSubmitButtonInterface btn = mFillActivity.getFillSubmitButtonInterface();
		if(btn != null){
			btn.setEnabled(enable);
		}
	}
}
