/*
 * Tracks whether the logged-in user is in experience mode, which holds while the "exp_type"
 * preference is non-empty, and wires extra behaviour for that mode. The singleton registers itself
 * with XApplication when the class loads. Each login request gets exp_type added, and on a fresh
 * login the stored type is first taken from the request. When a user is initialised in experience
 * mode, FunTimeManager and a UI plugin are registered, and both are removed on user release. The
 * UI plugin adds a switch button to FunctionActivity and a tip overlay to LocusActivity, and an
 * "expenter_offline" IM notice logs out and reopens login.
 */
package com.garbenor.waiqing.ui.experience;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.LoginParamPlugin;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.settings.LoginOutBtnPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class ExperienceManager implements UserInitialListener,UserReleaseListener,LoginParamPlugin,
	LoginActivity.ExperienceBtnPlugin,IMNoticePlugin{
	
	/**
	 * Created eagerly, so the constructor's addManager runs exactly once, when the class loads.
	 */
	private static ExperienceManager instance = new ExperienceManager();
	
	public static ExperienceManager getInstance(){
		return instance;
	}
	
	private ExperienceUIPlugin mUIPlugin;
	
	private ExperienceManager() {
		XApplication.addManager(this);
	}
	
	public boolean isExperience(){
		// Both null and an empty string count as not in experience mode.
		return !TextUtils.isEmpty(WQSharedPreferenceDefine.getStringValue("exp_type", null));
	}
	
	public void setExperienceType(String type){
		WQSharedPreferenceDefine.setStringValue("exp_type", type);
	}
	
	@Override
	public void onHandleExperienceBtn(BaseActivity activity,final View view) {
		// Registers the runner and handler on each call. The button is shown only when the
		// server's "has" flag is true; on a failed request its visibility is left unchanged.
		AndroidEventManager.getInstance().registerEventRunner("/experience/hasenter", 
				new SimpleRunner(URLUtils.getCompleteUrl("/experience/hasenter")));
		activity.registerActivityEventHandler("/experience/hasenter", new BaseActivity.ActivityEventHandler() {
			
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				if(event.isSuccess()){
					JSONObject joRight = event.findReturnParam(JSONObject.class);
					view.setVisibility(WUtils.safeGetBoolean(joRight, "has") ? View.VISIBLE : View.GONE);
				}
			}
		});
		activity.pushEventNoProgress("/experience/hasenter");
	}

	@Override
	public void onAddLoginParam(RequestParams params, boolean restoreLogin) {
		// A restored login keeps the stored type; a fresh one replaces it with the request's
		// ext_type, which may be absent.
		if(!restoreLogin){
			setExperienceType(params.getUrlParams("ext_type"));
		}
		params.add("exp_type", WQSharedPreferenceDefine.getStringValue("exp_type", null));
	}

	@Override
	public void onUserInitial(String localUserId, boolean restored) {
		if(isExperience()){
			XApplication.addManager(FunTimeManager.getInstance());
			// Built once and reused across later logins, so the same instance is added and then
			// removed by onUserRelease.
			if(mUIPlugin == null){
				mUIPlugin = new ExperienceUIPlugin();
			}
			XApplication.addManager(mUIPlugin);
		}
	}

	@Override
	public void onUserRelease(String localUserId) {
		XApplication.removeManager(FunTimeManager.getInstance());
		XApplication.removeManager(mUIPlugin);
	}
	
	@Override
	public void onHandleIMNotice(IMNotice notice) {
		if("expenter_offline".equals(notice.mType)){
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.experience_time_out);
			WQApplication.logout();
			// The login launch is posted to the main-thread handler, so it runs on the UI thread
			// after logout has been called.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					WQApplication.launchLoginNewTask();
				}
			});
		}
	}
	
	/**
	 * Registered as a manager only during an experience session; it also supplies the exit text
	 * and dialog message for the logout button.
	 */
	private static class ExperienceUIPlugin implements ActivityCreateListener,LoginOutBtnPlugin{
		@Override
		public void onActivityCreate(BaseActivity activity) {
			if(activity instanceof FunctionActivity){
				activity.registerPlugin(new ActivityPlugin<BaseActivity>(){
					@Override
					protected void onPostCreate(Bundle savedInstanceState) {
						super.onPostCreate(savedInstanceState);
						TextView tvSwitch = (TextView) WUtils.addTextButtonInTitleLeft(mActivity.getViewTitle(), R.string.experience_switch);
						tvSwitch.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched, new Object[0]);
								
								Bundle bundle = new Bundle();
								// Credentials are read before logout and handed to the choose
								// screen, which logs in again with them under a new type.
								bundle.putString("account", WQSharedPreferenceDefine.getStringValue("httpuser",null));
								bundle.putString("pwd", WQSharedPreferenceDefine.getStringValue("pwd",null));
								WQApplication.logout();
								
								SystemUtils.launchActivity(mActivity, ExperienceChooseActivity.class,bundle);
							}
						});
					}
				});
			}else if(activity instanceof LocusActivity){
				// Locus screens get a one-time tip overlay naming the current account.
				activity.registerPlugin(new TrackActivityPlugin());
			}
		}

		@Override
		public String getBtnText() {
			return WUtils.getString(R.string.experience_exit);
		}

		@Override
		public String getDialogMsg() {
			return WUtils.getString(R.string.experience_exit_dialog_msg);
		}
	}
	
	private static class TrackActivityPlugin extends ActivityPlugin<BaseActivity>{
		
		protected View mViewExperienceTip;

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
		
			// Built at most once per plugin instance. Tapping OK records the "guiji" tip and hides
			// the overlay, and -1 by -1 fills the parent.
			if(mViewExperienceTip == null){
				mViewExperienceTip = SystemUtils.inflate(mActivity, R.layout.locus_experience_tip);
				((TextView)mViewExperienceTip.findViewById(R.id.tvTipAccount)).setText(
						mActivity.getString(R.string.experience_account_tip, 
								VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser())));
				mViewExperienceTip.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TipItem.save("guiji");
						mViewExperienceTip.setVisibility(View.GONE);
					}
				});
				mActivity.addContentView(mViewExperienceTip, new FrameLayout.LayoutParams(-1,-1));
			}
		}
	}
}
