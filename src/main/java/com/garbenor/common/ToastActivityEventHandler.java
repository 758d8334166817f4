package com.garbenor.common;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;

/**
 * Shows a text when the event succeeds.
 */
public class ToastActivityEventHandler implements BaseActivity.ActivityEventHandler{

	private int mSuccessStringId;
	
	public ToastActivityEventHandler(int successStringId){
		mSuccessStringId = successStringId;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			ToastManager.getInstance(activity).show(mSuccessStringId);
		}
	}
}
