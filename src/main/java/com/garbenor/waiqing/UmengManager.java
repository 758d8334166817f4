/*
 * Connects app lifecycle and events to MobclickAgent analytics. Activity resume and pause calls
 * are passed through so sessions are tracked, and onEvent reports custom events with string
 * attributes. Any Throwable from onEvent is caught and printed rather than thrown. The HTTP error
 * callback receives errors and does nothing with them.
 */
package com.garbenor.waiqing;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpResultErrorHandler;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;

import java.util.HashMap;
import java.util.Map;

public class UmengManager implements ActivityResumeListener,ActivityPauseListener,
		HttpResultErrorHandler{
		
	@Override
	public void onActivityResume(BaseActivity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
		MobclickAgent.onPause(activity);
	}
	
	@Override
	public void onHandleHttpResultError(final Event event,
			final String httpPrefix, final RequestParams requestParams, String errstr,
			Exception ex) {
	}
	
	/**
	 * Uses the application context, so callers do not need an activity.
	 */
	public static void onEvent(String id,Map<String, String> map){
		try {
			MobclickAgent.onEvent(XApplication.getApplication(), id,map);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
