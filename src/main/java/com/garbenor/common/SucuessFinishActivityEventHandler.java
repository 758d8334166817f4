package com.garbenor.common;

import android.app.Activity;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * Finishes the activity (with RESULT_OK) when the event succeeds.
 */
public class SucuessFinishActivityEventHandler implements BaseActivity.ActivityEventHandler{

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
