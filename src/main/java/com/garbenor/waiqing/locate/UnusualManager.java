package com.garbenor.waiqing.locate;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.BootShutdownPlugin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.model.LoginResult;

public class UnusualManager implements UserInitialListener , UserReleaseListener,LocateServiceListener,BootShutdownPlugin,LoginResultHandlePlugin{
	
	
	static{
		// The static block registers the only instance with XApplication when the class loads. The
		// constructor is private, so no other instance is made.
		XApplication.addManager(new UnusualManager());
	}
	
	static final int ErrorCode_OpenSoftware = 1;
	static final int ErrorCode_ClosePhone = 2;
	static final int ErrorCode_OpenPhone = 3;
	static final int ErrorCode_OpenFly = 4;
	static final int ErrorCode_CloseFly = 5;
	static final int ErrorCode_Logout = 6;
	static final int ErrorCode_Login = 7;
	static final int ErrorCode_Install = 8;
	
	static final int ErrorCode_Permission = 60;
	static final int ErrorCode_CloseGPSAndNet = 62;
	static final int ErrorCode_CloseGPSAndNoNet = 61;
	static final int ErrorCode_OpenGPSAndNet = 64;
	static final int ErrorCode_OpenGPSAndNoNet = 63;
	static final int ErrorCode_NoNet = 65;
	static final int ErrorCode_NetBad = 66;
	/**
	 * Fires on any change to the airplane-mode setting and records the current state as code 4
	 * (on) or 5 (off), the same values as ErrorCode_OpenFly and ErrorCode_CloseFly.
	 */
	ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(SystemUtils.isAirplaneOn(XApplication.getApplication())){
				addUnusual(4);
			}else{
				addUnusual(5);
			}
		}
	};
	
	private boolean mObserverRegistered = false;
	
	private UnusualManager(){
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.UploadUnusual, new UploadUnusualRunner());
	}
	
	public static void startUnusualUploadService() {
		try {
			Intent it = new Intent(XApplication.getApplication(), UnusualUploadService.class);
			ServiceCompat.startForegroundService(XApplication.getApplication(), it);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopUnusualUploadService() {
	}
	
	static void addUnusual(int errorCode){
		long time = System.currentTimeMillis();
		// For ErrorCode_OpenPhone the time is moved back by the uptime. For example, now 1,000,000
		// ms with 300,000 ms since boot gives 700,000.
		if(errorCode == ErrorCode_OpenPhone){
			// boot time of the phone
			time -= SystemClock.elapsedRealtime();
		}
		addUnusual(errorCode, time);
	}
	
	static void addUnusual(int errorCode,long time){
		// The id is "<time>-<code>". UploadUnusualRunner reads the time back from the text before
		// the first '-', so both must keep this format. The same code twice in one millisecond
		// gives one id, and only one record is kept.
		Unusual unusual = new Unusual(""+time+"-"+errorCode, errorCode);
		XDB.getInstance().updateOrInsert(unusual, true);
		// Every record is stored before either path, so a logout record that fails its direct
		// upload stays for a later batch.
		if(errorCode == ErrorCode_Logout){					// 如果是退出，马上上传
			AndroidEventManager.getInstance().pushEvent(URLUtils.UploadUnusual, unusual);
		}else{
			startUnusualUploadService();
		}
	}

	@Override
	public void onLocateServiceCreated(Service service) {
	}

	@Override
	public void onLocateStarted(Service service) {
		// The flag stops the observer being registered twice across repeated starts. It also lets
		// destroy unregister only what was registered.
		if(!mObserverRegistered){
			mObserverRegistered = true;
			XApplication.getApplication().getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), true, mContentObserver);
		}
	}

	@Override
	public void onLocateServiceDestroyed(Service service) {
		if(mObserverRegistered){
			mObserverRegistered = false;
			XApplication.getApplication().getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}

	@Override
	public void onUserRelease(String userid) {
		stopUnusualUploadService();
		addUnusual(ErrorCode_Logout);
	}

	@Override
	public void onUserInitial(final String userid, boolean relogin) {
		if(relogin){
			final long time = System.currentTimeMillis();
			long last = WQUserSharedPreferenceDefine.getLongValue("Unusual_start_time", 0);
			// Startup records are written at most once per 600,000 ms (10 minutes). A missing
			// stored time reads as 0, so the first relogin always passes.
			if(time - last >= 10*60*1000){
				WQUserSharedPreferenceDefine.setLongValue("Unusual_start_time", time);
				// The database writes run on a background thread. ErrorCode_OpenSoftware reuses
				// the time checked above.
				XApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						addUnusual(ErrorCode_OpenSoftware,time);
						addUnusual(ErrorCode_OpenPhone);
					}
				});
			}
		}
	}

	@Override
	public void onBootShutdown() {
		addUnusual(ErrorCode_ClosePhone);
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean success) {
		if(!success){
			addUnusual(ErrorCode_Login);
			// The "install" flag limits ErrorCode_Install to the first failed login.
			if(!SharedPreferenceDefine.getBooleanValue("install",false)){
				SharedPreferenceDefine.setBooleanValue("install", true);
				addUnusual(ErrorCode_Install);
			}
		}
	}
}
