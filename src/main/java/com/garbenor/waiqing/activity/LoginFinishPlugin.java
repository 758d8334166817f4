package com.garbenor.waiqing.activity;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XException;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MainActivity;

/**
 * When the login of its screen succeeds, opens MainActivity and closes the screen. A login that
 * failed because the server refused the company lookup (its answer shows in the screen's dialog)
 * gets no second message.
 */
public class LoginFinishPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin,BaseActivity.OnHandleXExceptionPlugin{

	private boolean mServerRefusedCompany;

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode("/special/getapi")){
			mServerRefusedCompany = event.getFailException() instanceof XHttpException;
		}
		if(event.getEventCode() == WQEventCode.HTTP_Login && event.isSuccess()){
			MainActivity.launch(mActivity);
			mActivity.finish();
		}
	}

	@Override
	public boolean onHandleXException(Event event, XException e) {
		return event.getEventCode() == WQEventCode.HTTP_Login && mServerRefusedCompany;
	}
}
