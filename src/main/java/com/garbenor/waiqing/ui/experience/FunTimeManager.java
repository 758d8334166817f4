package com.garbenor.waiqing.ui.experience;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * In experience mode (ExperienceManager adds it after login): the time spent on each function's
 * screens, uploaded as fun_id and seconds each time such a screen is left.
 */
public class FunTimeManager implements ActivityResumeListener,ActivityPauseListener{

	private static FunTimeManager instance = new FunTimeManager();

	public static FunTimeManager getInstance(){
		return instance;
	}

	private String mFunId;
	private long mResumeTime;

	private FunTimeManager() {
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.UploadFunTime, 
				new SimpleRunner(URLUtils.getCompleteUrl(URLUtils.UploadFunTime)));
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
		mFunId = WUtils.getFunId(activity);
		mResumeTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onActivityPause(BaseActivity activity) {
		String funId = WUtils.getFunId(activity);
		if(TextUtils.isEmpty(funId) || !funId.equals(mFunId)){
			return;
		}
		mFunId = null;
		long seconds = (SystemClock.elapsedRealtime() - mResumeTime) / 1000;
		if(seconds > 0){
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("fun_id", funId);
			values.put("time", String.valueOf(seconds));
			AndroidEventManager.getInstance().pushEvent(URLUtils.UploadFunTime, values);
		}
	}
}
