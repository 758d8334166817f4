/*
 * Singleton that decides whether the manage-report tab appears in MainActivity and keeps that
 * decision in step with login results. The flag comes from each login result, is saved to shared
 * preferences and read back lazily. When a login result disagrees with what the tab currently
 * shows, a tab reload is requested on the main thread.
 */
package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing_core.R;

public class ManageReportManager implements MainActivityTabPlugin,LoginResultHandlePlugin,ManageReportRefreshPlugin{
	
	private static ManageReportManager instance = new ManageReportManager();
	public static ManageReportManager getInstance(){
		return instance;
	}
	
	public static boolean UseManageSet = true;
	
	/**
	 * Activity class used for the tab; setManageReportActivity only affects tabs built by later
	 * onLoadTab calls.
	 */
	private Class<?> mManageReportActivity;
	
	static String refreshCode = "set2_refresh";
	
	private Boolean mIsManage;
	/**
	 * Outcome of the last onLoadTab; volatile because it is compared both in the login callback
	 * and in the posted main-thread task.
	 */
	private volatile boolean mIsManageShowing;
	
	private MainActivity.ReloadTabHandler mReloadTabHandler;
	
	private ManageReportManager(){
		mManageReportActivity = ManageReportActivity.class;
	}
	
	public void setManageReportActivity(Class<?> cls){
		mManageReportActivity = cls;
	}
	
	@Override
	public MainTabInfo onLoadTab(final MainActivity activity) {
		mReloadTabHandler = activity.createReloadTabHandler();
		
		mIsManageShowing = isShowManage();
		if(mIsManageShowing){
			return new MainTabInfo(mManageReportActivity, activity.getString(R.string.offline_manage), 
					R.drawable.selector_tab_icon_admin, 10);
		}
		return null;
	}
	
	public boolean isShowManage(){
		// Read from preferences once and cached, defaulting to false when nothing is saved; later
		// login results overwrite the cache.
		if(mIsManage == null){
			mIsManage = WQSharedPreferenceDefine.getBooleanValue("show_manage",false);
		}
		return mIsManage;
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean isAutoLogin) {
		mIsManage = result.is_manage;
		WQSharedPreferenceDefine.setBooleanValue("show_manage",mIsManage);
		if(mIsManageShowing != mIsManage){
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					// Checked again on the main thread because onLoadTab may have updated
					// mIsManageShowing before this task runs.
					if(mIsManageShowing != mIsManage){
						if(mReloadTabHandler!= null){
							mReloadTabHandler.requestReloadTab();
						}
					}
				}
			});
		}
	}

	@Override
	public String getRefreshManageReportEventCode() {
		return refreshCode;
	}
}
