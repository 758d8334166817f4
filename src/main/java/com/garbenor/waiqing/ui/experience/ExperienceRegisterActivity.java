/*
 * Signs up for experience mode with a phone number and an SMS code. "Get" sends the phone to
 * GetRunner, and a successful send starts a 60-second countdown that disables the button. OK sends
 * phone and code to SubmitRunner, which saves the returned server info; then
 * ExperienceChooseActivity opens with the returned account and password, and this screen finishes.
 * The activity is its own Runnable: run() redraws the countdown and reposts itself on mTextViewGet
 * every 500ms until time runs out.
 */
package com.garbenor.waiqing.ui.experience;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.common.SucuessFinishActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ExperienceRegisterActivity extends com.garbenor.core.BaseActivity
	implements View.OnClickListener,Runnable{

	@ViewInject(idString="etPhone")
	EditText mEditTextPhone;
	@ViewInject(idString="tvGet")
	TextView mTextViewGet;
	@ViewInject(idString="etCode")
	EditText mEditTextCode;
	
	/**
	 * Countdown length in milliseconds, 60 seconds.
	 */
	private long mCountDownTotalTime = 60 * 1000;
	/**
	 * Measured with elapsedRealtime, so wall-clock changes don't affect the countdown.
	 */
	private long mCountDownStartTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection must run before any of the annotated view fields is used below.
		FinalActivity.initInjectedView(this);
		
		setIsXProgressFocusable(true);
		
		mTextViewGet.setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mEditTextPhone.requestFocus();
		
		registerActivityEventHandlerEx(WQEventCode.HTTP_Login, new SucuessFinishActivityEventHandler());
		
		// Each runner is keyed by the same string later passed to pushEvent, which routes that
		// event to it.
		mEventManager.registerEventRunner("/experience/code", new GetRunner());
		mEventManager.registerEventRunner("/experience/login", new SubmitRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.login_experience;
		attribute.mActivityLayoutId = R.layout.experience_activity_register;
		attribute.mAddBackButton = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending callback so run() is not posted again after the views are gone.
		stopCountDown();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvGet){
			String phone = SystemUtils.getTrimText(mEditTextPhone);
			if(TextUtils.isEmpty(phone)){
				mToastManager.show(R.string.experience_toast_inputphone);
			}else if(checkPhone(phone)){
				pushEvent("/experience/code",phone);
			}
		}else if(id == R.id.btnOK){
			String phone = SystemUtils.getTrimText(mEditTextPhone);
			String code = SystemUtils.getTrimText(mEditTextCode);
			if(TextUtils.isEmpty(phone)){
				mToastManager.show(R.string.experience_toast_inputphone);
				return;
			}
			if(!checkPhone(phone)){
				return;
			}
			if(TextUtils.isEmpty(code)){
				mToastManager.show(R.string.experience_toast_code);
				return;
			}
			
			pushEvent("/experience/login", phone,code);
		}
	}
	
	public boolean checkPhone(String phone){
		// Needs exactly 11 digits; e.g. "12345678901" passes, while a 10-digit or spaced entry
		// fails.
		if(phone.length() == 11 && TextUtils.isDigitsOnly(phone)){
			return true;
		}
		mToastManager.show(R.string.experience_phone_error);
		return false;
	}
	
	public void startCountDown(){
		// Clearing earlier callbacks first stops two repost chains running at once when the
		// countdown restarts.
		mTextViewGet.removeCallbacks(this);
		mCountDownStartTime = SystemClock.elapsedRealtime();
		mTextViewGet.setEnabled(false);
		SystemUtils.setTextColorResId(mTextViewGet, R.color.gray);
		// The first tick runs at once, so the label changes with no 500ms delay.
		run();
	}
	
	public void stopCountDown(){
		mTextViewGet.removeCallbacks(this);
		mTextViewGet.setText(R.string.experience_get_verify_code);
		mTextViewGet.setEnabled(true);
		SystemUtils.setTextColorResId(mTextViewGet, R.color.blue);
	}
	
	@Override
	public void run() {
		// Remaining milliseconds, shown as whole seconds rounded down; e.g. 1,250ms elapsed leaves
		// 58,750, shown as 58. Polling every 500ms keeps the label close to real time, and once
		// time goes negative the button resets.
		long time = mCountDownTotalTime - (SystemClock.elapsedRealtime() - mCountDownStartTime);
		if(time >= 0){
			mTextViewGet.setText(getString(R.string.experience_reget, time/1000));
			mTextViewGet.postDelayed(this, 500);
		}else{
			stopCountDown();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/experience/code")){
			if(event.isSuccess()){
				startCountDown();
				mToastManager.show(R.string.experience_code_send);
			}
		}else if(event.isEventCode("/experience/login")){
			if(event.isSuccess()){
				Bundle bundle = new Bundle();
				// The account and password come from the login response and become the credentials
				// the choose screen uses to log in.
				JSONObject jo = event.findReturnParam(JSONObject.class);
				bundle.putString("account", WUtils.safeGetString(jo, "account"));
				bundle.putString("pwd", WUtils.safeGetString(jo, "pwd"));
				SystemUtils.launchActivity(this, ExperienceChooseActivity.class,bundle);
				finish();
			}
		}
	}
	
	private static class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams();
			String phone = event.findParam(String.class);
			params.add("phone", phone);
			doPost(event, URLUtils.getCompleteUrl("/experience/code"), params);
			// Success is marked once doPost returns without throwing; the response itself is not
			// returned.
			event.setSuccess(true);
		}
	}
	
	private static class SubmitRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameters are read by position, phone then code, in the order onClick pushed them.
			String phone = (String) event.getParamAtIndex(0);
			String code = (String) event.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			params.add("code", code);
			JSONObject joResult =  doPost(event, URLUtils.getCompleteUrl("/experience/login"), params);
			//登录
			ServerInfo serverInfo = new ServerInfo(joResult);
			// The server info is set for the app and also saved before the event ends, so it is in
			// place before the choose screen logs in.
			WQApplication.setServerInfo(serverInfo);
			ServerInfo.save(serverInfo);
			
			event.addReturnParam(joResult);
			event.setSuccess(true);
		}
	}
}
