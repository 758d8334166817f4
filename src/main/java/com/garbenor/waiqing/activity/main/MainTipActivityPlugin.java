/*
 * Shows tip banners in the host activity for location consent, a disabled GPS and a missing
 * auto-start permission. It fetches locate info when attached and again on the first resume after
 * the app goes to the background. The fetch result drives the rest: islocation 2 asks for consent
 * through a dialog, 1 starts the location service, and a failed fetch starts the service with no
 * info. Clicks on the banners open the matching system settings or tutorial pages.
 */
package com.garbenor.waiqing.activity.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.AppCloneCheckManager;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.locate.LocateInfo;
import com.garbenor.waiqing.locate.LocateManager;
import com.garbenor.waiqing.locate.LocateService;
import com.garbenor.waiqing.settings.TutorialTabActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class MainTipActivityPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener,
		BaseActivity.ActivityEventHandler{
	
	private View mViewLocus;
	private View mViewGPS;
	private View mViewMIUI;
	
	private LocateInfo mLocateInfo;
	
	/**
	 * Set by the AppBackground event and consumed by the next onResume, which then fetches locate
	 * info again.
	 */
	private boolean isToForceground;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		AppCloneCheckManager.getInstance().checkAndShowNotice(activity);
		
		mViewLocus = activity.findViewById(R.id.viewLocus);
		mViewGPS = activity.findViewById(R.id.viewGPS);
		mViewMIUI = activity.findViewById(R.id.viewMIUI);
		
		// The consent banner starts hidden and appears only after a decline or a location update
		// that requires consent.
		mViewLocus.setVisibility(View.GONE);
		
		activity.findViewById(R.id.btnAgree).setOnClickListener(this);
		activity.findViewById(R.id.btnClose).setOnClickListener(this);
		mViewGPS.setVisibility(View.GONE);
		
		mViewMIUI.setOnClickListener(this);
		mViewGPS.setOnClickListener(this);
		
		// All four codes end in onHandleEventEnd.
		activity.registerActivityEventHandler(WQEventCode.HTTP_GetLocateInfo, this);
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_UploadLocation, this);
		activity.registerActivityEventHandlerEx(URLUtils.AgreeLocus, this);
		activity.registerActivityEventHandlerEx(EventCode.AppBackground, this);
		
		activity.pushEventNoProgress(WQEventCode.HTTP_GetLocateInfo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isToForceground){
			isToForceground = false;
			mActivity.pushEventNoProgress(WQEventCode.HTTP_GetLocateInfo);
		}
		// The GPS banner is managed only when location use is enabled in LocateService.
		if(LocateService.UseLocate){
			if(!SystemUtils.isGPSEnable(mActivity)){
				mViewGPS.setVisibility(View.VISIBLE);
			}else{
				mViewGPS.setVisibility(View.GONE);
			}
		}
		
		// When auto-start is not allowed, its banner takes priority and the GPS banner is hidden.
		if (!WUtils.canAutoStart()) {
            mViewMIUI.setVisibility(View.VISIBLE);
            mViewGPS.setVisibility(View.GONE);
        }else{
        	mViewMIUI.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btnAgree) {
			showAgreeDialog();
		}else if(vid == R.id.btnClose){
			mViewGPS.setVisibility(View.GONE);
			// Records the dismissal under the preference key "gpstip".
			WQUserSharedPreferenceDefine.setBoolValue("gpstip", false);
		} else if (vid == R.id.viewMIUI) {
			boolean show = false ;
			// On Xiaomi devices where the auto-start component check passes, the system auto-start
			// page opens; otherwise the tutorial opens at tab 1.
			if (WUtils.isXiaoMi() && WUtils.canAutoStartCheckComponent()) {
				WUtils.launchXiaoMiAutoStart(mActivity);
				show = true ;
			}
			if (!show) {
				mActivity.startActivity(TutorialTabActivity.createIntent(mActivity, 1));
			}
		} else if(vid == R.id.viewGPS){
			Intent intent = new Intent();
		    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
		    mActivity.startActivity(intent); 
		}
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity superActivity) {
		// AgreeLocus is matched with isEventCode, and all other events by their integer code.
		if(event.isEventCode(URLUtils.AgreeLocus)){
			if(event.isSuccess()){
				mViewLocus.setVisibility(View.GONE);
			}
		}else{
			int eventCode = event.getEventCode();
			if(eventCode == WQEventCode.HTTP_GetLocateInfo){
				if(event.isSuccess()){
					LocateInfo info = event.findReturnParam(LocateInfo.class);
					mLocateInfo = info;
		        	// islocation 2 asks for consent; 1 starts the location service with this info;
		        	// any other value only hides the consent banner.
		        	if(info.islocation == 2){
		        		try {
		        			showAgreeDialog();
		        		} catch (Exception e) {
		        			e.printStackTrace();// 防止不能正常打开对话框
		        			// The banner is the fallback when the dialog cannot be shown.
		        			mViewLocus.setVisibility(View.VISIBLE);// 对话框无法显示时改用tip提示
		        		}
		        	}else{
		        		if(info.islocation == 1){
		        			LocateManager.startLocateService(info);
		        		}
		        		mViewLocus.setVisibility(View.GONE);
		        	}
				}else{
					// A failed fetch still starts the location service, passing no info.
					LocateManager.startLocateService(null);
				}
			}else if(eventCode == WQEventCode.Notify_UploadLocation){
				LocateInfo info = event.findParam(LocateInfo.class);
				// Updates apply only after a successful fetch has stored mLocateInfo.
				if(mLocateInfo != null){
					mLocateInfo = info;
					if(info.islocation == 2){
						mViewLocus.setVisibility(View.VISIBLE);
					}else{
						mViewLocus.setVisibility(View.GONE);
					}
				}
			}else if(eventCode == EventCode.AppBackground){
				isToForceground = true;
			}
		}
	}
	
	/**
	 * Reads mLocateInfo for the upload time text, so it depends on an earlier successful fetch.
	 */
	protected void showAgreeDialog() {
		Dialog dialog = mActivity.showYesNoDialog(WUtils.getString(R.string.approval_agree), 
				WUtils.getString(R.string.approval_disagree),
				mLocateInfo.getUploadTimeShow() + "\n"+
        		WUtils.getString(R.string.home_common_dialog_agree_msg), 
        		0, WUtils.getString(R.string.home_common_dialog_agree_title), 
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// Agreeing pushes AgreeLocus, whose successful end hides the banner;
        				// declining shows the banner instead.
        				if(which == DialogInterface.BUTTON_POSITIVE){
        					mActivity.pushEvent(URLUtils.AgreeLocus);
        				}else{
        					mViewLocus.setVisibility(View.VISIBLE);
        				}
        			}
        		});
		// The dialog cannot be dismissed without choosing a button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

}
