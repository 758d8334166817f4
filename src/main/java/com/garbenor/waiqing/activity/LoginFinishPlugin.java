package com.garbenor.waiqing.activity;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MainActivity;

/**
 * When the login of its screen succeeds, opens MainActivity and closes the screen.
 */
public class LoginFinishPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin{

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.getEventCode() == WQEventCode.HTTP_Login && event.isSuccess()){
			MainActivity.launch(mActivity);
			mActivity.finish();
		}
	}
}
