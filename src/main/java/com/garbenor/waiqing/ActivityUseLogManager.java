/*
 * Writes one line to the "activity" file log for each activity lifecycle event (create, resume,
 * pause, destroy) and for each intercepted launch. Each line starts with the event name and ends
 * with the activity's class name. The singleton registers itself as a launch intercepter when it
 * is constructed. Whether the lifecycle callbacks are delivered depends on whatever dispatches the
 * listener interfaces it implements.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityLaunchManager.LaunchIntercepter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.core.FileLogger.Record;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.ActivityDestoryListener;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;

public class ActivityUseLogManager implements ActivityResumeListener,ActivityPauseListener,ActivityCreateListener,LaunchIntercepter,ActivityDestoryListener{

	/**
	 * Because the instance is created eagerly, the constructor's intercepter registration happens
	 * when the class is first loaded.
	 */
	private static ActivityUseLogManager instance = new ActivityUseLogManager();
	
	public static ActivityUseLogManager getInstance(){
		return instance;
	}
	
	private ActivityUseLogManager(){
		ActivityLaunchManager.getInstance().registerLaunchIntercepter(this);
	}
	
	@Override
	public void onActivityResume(BaseActivity activity) {
		// setMaxFileNum(5) is repeated before every write, so the cap is in place whichever
		// callback obtains the logger first.
		FileLogger.getInstance("activity").setMaxFileNum(5).log("resume:"+activity.getClass().getName());
	}

	@Override
	public void onActivityCreate(BaseActivity activity) {
		FileLogger.getInstance("activity").setMaxFileNum(5).log("create:"+activity.getClass().getName());
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
		FileLogger.getInstance("activity").setMaxFileNum(5).log("pause:"+activity.getClass().getName());
	}

	@Override
	public void onActivityDestory(BaseActivity activity) {
		FileLogger.getInstance("activity").setMaxFileNum(5).log("destroy:"+activity.getClass().getName());
	}

	@Override
	public void onInterceptLaunchActivity(Intent it, Activity activity) {
		// Launch records also request the call stack. The intent is expected to name an explicit
		// component, since getComponent() is dereferenced directly.
		FileLogger.getInstance("activity").setMaxFileNum(5)
		.log(new Record("launch:"+it.getComponent().getClassName())
		.setPrintCallStack())
		;
	}
}
