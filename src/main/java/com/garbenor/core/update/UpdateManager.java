/*
 * Runs update checks, either automatically on activity resume or on user request. It fetches
 * UpdateInfo from the configured URL through the event system, then shows the update screen,
 * downloads the APK silently, or offers to install an APK already on disk. mResumeCheck is
 * re-armed by the AppBackground event, and mLastCheckTime with mCheckInterval throttle automatic
 * checks. A CheckUpdateListener then gates them by the last time the user postponed. mCheckByUser,
 * set by the latest check, decides whether "no update" toasts and retry screens appear.
 * setCheckUrl must be called before checking, since it sets mUrl and registers the runner.
 */
package com.garbenor.core.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garbenor.common.TransparentActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.library.R;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.HashMap;

public class UpdateManager implements ActivityResumeListener{

	private static UpdateManager instance = new UpdateManager();
	
	public static UpdateManager getInstance(){return instance;}
	
	/**
	 * Time of the last automatic check from XApplication.getFixSystemTime; 0 means none yet.
	 */
	private long mLastCheckTime;
	private boolean mCheckEnable = true;
	private boolean mResumeCheck = true;
	/**
	 * Minimum gap between automatic checks, in the same units as getFixSystemTime.
	 */
	private long mCheckInterval = 60 * 1000;
	private String mUrl;
	private CheckUpdateListener mCheckUpdateListener;
	/**
	 * When true, a finished download opens the install-ready dialog instead of launching the
	 * installer directly.
	 */
	private boolean mIsDownloadingBackground;
	private boolean mCheckByUser;
	
	/**
	 * Registering at construction makes every move to the background re-arm the next resume check.
	 */
	private UpdateManager(){
		AndroidEventManager.getInstance().addEventListener(EventCode.AppBackground, new EventManager.OnEventListener() {

			@Override
			public void onEventRunEnd(Event event) {
				mResumeCheck = true;
			}
		});
	}
	
	public UpdateManager setCheckUpdateListener(CheckUpdateListener l){
		mCheckUpdateListener = l;
		return this;
	}
	
	public UpdateManager setCheckUrl(String checkUrl){
		mUrl = checkUrl;
		// The URL doubles as the event code; its runner parses the response into UpdateInfo.
		AndroidEventManager.getInstance().registerEventRunner(checkUrl, new SimpleGetDetailRunner(checkUrl, UpdateInfo.class));
		return this;
	}
	
	public UpdateManager setCheckEnable(boolean enable){
		mCheckEnable = enable;
		return this;
	}
	
	/**
	 * A user check skips the interval and listener gates, but still returns null when checking is
	 * disabled.
	 */
	public Event requestCheckUpdate() {
		return checkUpdate(true);
	}
	
	public void resetCheckTime(){
		// Stores the current time under "last_cancel_update_time", which both check listeners read
		// to hold back automatic checks.
		SharedPreferenceDefine.setLongValue("last_cancel_update_time", XApplication.getFixSystemTime());
	}
	
	@Override
	public void onActivityResume(BaseActivity activity) {
		// The flag is cleared before the interval test, so a resume inside the interval uses up
		// this foreground session. No automatic check runs again until the app next goes to the
		// background.
		if ( XApplication.isScreenOn(activity) ){
			if ( mResumeCheck ){
				mResumeCheck = false;
				if ( checkTime(mCheckInterval) ){
					mLastCheckTime = XApplication.getFixSystemTime();
					checkUpdate(false);
				}
			}
		}
	}

	/**
	 * 设置检测时间
	 * 默认是1分钟
	 * @param value
	 */
	public UpdateManager setCheckInterval(long value){
		mCheckInterval = value;
		return this;
	}
	/**
	 * Example: last check 100000, now 150000, interval 60000 gives 50000 < 60000, so false.
	 */
	private boolean checkTime(long time){
		return mLastCheckTime == 0 
				|| XApplication.getFixSystemTime() - mLastCheckTime >= time;
	}
	
	public String getApkDownloadPath(){
		return SystemUtils.getExternalCachePath(XApplication.getApplication())
				+ File.separator + "update" 
        		+ File.separator + "download.apk";
	}
	
	/**
	 * The automatic path returns null because its event is only created later, on a background
	 * thread. A default listener is installed there if none was set.
	 */
	private Event checkUpdate(final boolean byUser){
		if ( mCheckEnable == false ){
			return null;
		}
		mCheckByUser = byUser;
		if ( byUser ){
			return startCheck(byUser);
		}else{
			if ( mCheckUpdateListener == null ){
				mCheckUpdateListener = new SimpleCheckUpdateListener();
			}
			
			XApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					if ( mCheckUpdateListener.checkUpdate() ){
						startCheck(false);
					}
				}
			});
		}
		return null;
	}
	
	/**
	 * Returns an event already marked failed, and not pushed, when checking is disabled. Otherwise
	 * is_auto is sent as the inverse of byUser.
	 */
	private Event startCheck(boolean byUser){
		if ( mCheckEnable == false ){
			Event event = new Event(mUrl, null);
			event.setSuccess(false);
			return event;
		}
        
		HashMap<String, String> p = new HttpMapValueBuilder()
				.put("is_auto", !byUser)
				.build();
	    // A check with the same URL and parameters that is still running is reused, so repeated
	    // taps join it.
	    Event event = AndroidEventManager.getInstance().getRuningEvent(mUrl, p);
        if ( event == null ){
	        event = AndroidEventManager.getInstance().pushEventEx(mUrl, new EventManager.OnEventListener() {
				
				@Override
				public void onEventRunEnd(Event event) {
					if ( event.isSuccess() ){
						UpdateInfo updateInfo = event.findReturnParam(UpdateInfo.class);
						// On automatic checks nothing is shown when no update is needed; failed
						// checks are silent either way.
						if ( updateInfo.is_update ){
							doUpdate(updateInfo);
						}else if ( mCheckByUser ){
							ToastManager.getInstance(XApplication.getApplication()).show(R.string.update_not_need);
						}
					}
				}
			}, p);
        }
        return event;
	}
	
	/**
	 * Downloads are keyed by URL and target path; a running download is reused unless it was
	 * cancelled.
	 */
	Event doDownload(final UpdateInfo updateInfo){
		Event event = AndroidEventManager.getInstance().getRuningEvent(
				EventCode.HTTP_Download,
				new Object[]{updateInfo.url,getApkDownloadPath()});
		
		if(event == null || event.isCancel()){
			event =  AndroidEventManager.getInstance().pushEventRepeatable(String.valueOf(EventCode.HTTP_Download),
				new EventManager.OnEventListener() {
					@Override
					public void onEventRunEnd(Event event) {
						if ( event.isSuccess() ){
							if ( mIsDownloadingBackground ){
								showReadyActivity(updateInfo);
							}else{
								SystemUtils.install(XApplication.getApplication(), new File(getApkDownloadPath()));
							}
						}else {
							// Only user-started checks get a retry screen, and a cancelled
							// download never does.
							if (mCheckByUser && !event.isCancel()) {
								showRetryActivity(updateInfo);
							}
						}
					}
				}, updateInfo.url,getApkDownloadPath());
		}
		return event;
	}
	
	boolean isDownloading(final UpdateInfo updateInfo){
		return AndroidEventManager.getInstance().isEventRunning(EventCode.HTTP_Download, 
				new Object[]{updateInfo.url,getInstance().getApkDownloadPath()});
	}
	
	void setIsDownloadBackground(boolean isBackground){
		mIsDownloadingBackground = isBackground;
	}
	
	/**
	 * The positive button is always set; the negative button and title only when non-null. Both
	 * buttons share one listener, which tells them apart by which.
	 */
	Dialog showUpdateInfoDialog(Context context,String positiveText, String negativeText, String message, String title, 
			DialogInterface.OnClickListener onClickListener){
		UpdateInfoDialog dialog = new UpdateInfoDialog(context);
		dialog.setMessage(message)
			.setPositiveButton(positiveText, onClickListener);
		if(negativeText!=null){
			dialog.setNegativeButton(negativeText, onClickListener);
		}
		if(title!=null){
			dialog.setTitle(title);
		}
		dialog.show();
		return dialog;
	}
	
	/**
	 * User checks and mandatory updates always open the update screen. Otherwise a stale or
	 * missing APK is deleted and fetched silently on Wi-Fi, or the screen opens; a matching APK
	 * goes straight to the install-ready dialog.
	 */
	private void doUpdate(UpdateInfo updateInfo){
		String path = getApkDownloadPath();
		if ( mCheckByUser || updateInfo.is_must ){
			showUpdateActivity(updateInfo);
		}else{
			if ( isApkInvalid(updateInfo,path) ){
				FileHelper.deleteFile(path);
				
				if(SystemUtils.isWifi(XApplication.getApplication())){
					setIsDownloadBackground(true);
					doDownload(updateInfo);
				}else{
					showUpdateActivity(updateInfo);
				}
			}else {
				showReadyActivity(updateInfo);
			}
		}
	}
	
	private void showReadyActivity(UpdateInfo updateInfo){
		Intent intent = SystemUtils.createSingleTaskIntent(XApplication.getApplication(), TransparentActivity.class);
		intent.putExtra("data", updateInfo);
		SystemUtils.addPluginClassName(intent, ApkReadyActivityPlugin.class);
		XApplication.getApplication().startActivity(intent);
	}
	
	private void showRetryActivity(UpdateInfo updateInfo){
	    Intent intent = SystemUtils.createSingleTaskIntent(XApplication.getApplication(), UpdateActivity.class);
		intent.putExtra("data", updateInfo);
		intent.putExtra("retry",true);
		XApplication.getApplication().startActivity(intent);
	}
	
	
	private void showUpdateActivity(UpdateInfo updateInfo){
		Intent intent = SystemUtils.createSingleTaskIntent(XApplication.getApplication(), UpdateActivity.class);
		intent.putExtra("data", updateInfo);
		XApplication.getApplication().startActivity(intent);
	}
	
	/**
	 * Invalid unless the archive's versionName equals ver. An unreadable archive (null info) or
	 * any exception also counts as invalid.
	 */
	private boolean isApkInvalid(UpdateInfo updateInfo,String path){
		try{
			PackageManager pm = XApplication.getApplication().getPackageManager();
	        PackageInfo info = pm.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);
	        String ver = updateInfo.ver;
	        if(info !=null){
	        	return !info.versionName.equals(ver);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
        return true;
	}
	
	/**
	 * Attached to TransparentActivity by showReadyActivity; it shows the install-ready dialog and
	 * finishes the host when the dialog closes.
	 */
	private static class ApkReadyActivityPlugin extends ActivityPlugin<BaseActivity> 
		implements DialogInterface.OnDismissListener, BaseActivity.RequestPermissionsListener {
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);

			final UpdateInfo info = (UpdateInfo)mActivity.getIntent().getSerializableExtra("data");
			UpdateManager.getInstance().showUpdateInfoDialog(mActivity,
					mActivity.getString(R.string.update_now_install), mActivity.getString(R.string.update_next_time),
					mActivity.getString(R.string.update_last_version,info.ver) + "\n" +
							mActivity.getString(R.string.update_content, "\n" + info.content),
					mActivity.getString(R.string.update_install_ready_title), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog stays open if install returns false. Declining a
							// mandatory update pushes LoginActivityLaunched; declining an optional
							// one stores the postpone time.
							if(which == DialogInterface.BUTTON_POSITIVE) {
								if ( SystemUtils.install(mActivity, new File(UpdateManager.getInstance().getApkDownloadPath())) ){
									dialog.dismiss();
								}
							}else{
								dialog.dismiss();
								if(info.is_must){
									mActivity.pushEvent(EventCode.LoginActivityLaunched);
								}else{
									UpdateManager.getInstance().resetCheckTime();
								}
							}
						}
					}).setOnDismissListener(this);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mActivity.finish();
		}

		@Override
		public void onRequestPermissionsResult(int requestCode,
				@NonNull String[] permissions,
				@NonNull int[] grantResults) {
			// Any permission result finishes the host activity.
			mActivity.finish();
		}
		
	}
	
	public interface CheckUpdateListener{
		/**
		 * 返回true则执行check
		 * @return
		 */
		boolean checkUpdate();
	}
	
	/**
	 * After a postponement, checks resume on the next calendar day; with no stored time the check
	 * always runs.
	 */
	public static class SimpleCheckUpdateListener implements CheckUpdateListener{

		@Override
		public boolean checkUpdate() {
			long lastCancelTime = SharedPreferenceDefine.getLongValue("last_cancel_update_time", 0);
			if ( lastCancelTime == 0 || DateUtils.isDateDayEqual(lastCancelTime, 
					XApplication.getFixSystemTime()) == false ){
				return true;
			}
			return false;
		}
	}

		/**
		 * Allows a check once intervalTime has passed since the last postponement, in
		 * getFixSystemTime units. Example: cancel at 1000000, now 2000000, interval 3600000 gives
		 * 1000000 < 3600000, so false.
		 */
		public static class IntervalCheckUpdateListener implements CheckUpdateListener{

			int intervalTime;

			public IntervalCheckUpdateListener(int intervalTime) {
				this.intervalTime = intervalTime;
			}

			public void setIntervalTime(int intervalTime) {
				this.intervalTime = intervalTime;
			}

			@Override
			public boolean checkUpdate() {
				long lastCancelTime = SharedPreferenceDefine.getLongValue("last_cancel_update_time", 0);
				if (lastCancelTime == 0
						|| XApplication.getFixSystemTime() - lastCancelTime>= intervalTime) {
					return true;
				}
				return false;
			}
		}
}
