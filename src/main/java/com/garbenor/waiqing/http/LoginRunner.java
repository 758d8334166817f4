/*
 * Runs the login event. An automatic login may reuse the stored login reply; otherwise the runner
 * posts credentials and device fields to the login URL. A posted login stores the reply, the app
 * version code and the time. It then passes the result to the login key handler, plugins, IM and
 * the application. Login errors are routed to a login error event or to a forced logout, depending
 * on whether a login is running.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.stericson.RootTools.RootTools;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.core.module.HttpLoginGetPlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBStringVersion;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.LoginParamPlugin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.watchdog.Watchdog;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRunner extends XHttpRunner{

	public static final String LOGIN_ERROR_EVENT = "login_error_event";
	
	public interface PwdEncrypter extends AppBaseListener{
		public String onEncryptPwd(String pwd);
	}
	
	static{
		// When an AppForceground event carries a Long above 600 * 1000, "login_time" is set to 0,
		// so the next automatic login posts, because now minus 0 exceeds the three-hour window.
		AndroidEventManager.getInstance().addEventListener(EventCode.AppForceground, new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				Long l = event.findParam(Long.class);
				if(l != null && l > 600 * 1000){
					WQUserSharedPreferenceDefine.setLongValue("login_time", 0);
				}
			}
		});
	}
	
	public static void deleteCache(){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().delete("login_info", DBStringVersion.class, false);
			}
		});
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		String userName = (String) event.getParamAtIndex(0);
		String userPwd = (String) event.getParamAtIndex(1);
		Boolean isAuto = event.findParam(Boolean.class);
		// A missing Boolean counts as an automatic login.
		boolean isAutoRequest = isAuto == null ? true : isAuto;
		
		String pwd = getEncrptPwd(userPwd);
		
		JSONObject jo = null;
		boolean shouldPost = true;
		if(isAutoRequest){
			long loginTime = WQUserSharedPreferenceDefine.getLongValue(
					"login_time", 0);
			long fixSystemTime = XApplication.getFixSystemTime();
			// 3 * 3600 * 1000 = 10,800,000 ms; an automatic login within three hours of the stored
			// time may reuse the stored reply.
			if(fixSystemTime - loginTime >= 3 * 3600 * 1000){
				shouldPost = true;
			}else{
				DBStringVersion dbsv = XDB.getInstance().readById(
						"login_info", DBStringVersion.class, false);
				DBVersion lastVersion = XDB.getInstance().readById(
						"login_info_version", DBVersion.class, false);
				// A reply stored under a different app version code is never reused.
				if(lastVersion == null || lastVersion.mVersion != SystemUtils.getVersionCode(XApplication.getApplication())){
					shouldPost = true;
				}else{
					if(dbsv != null){
						jo = WUtils.safeToJsonObject(dbsv.mVersion);
						// The stored reply is reused only if it parses as JSON.
						shouldPost = jo == null;
					}else{
						shouldPost = true;
					}
				}
			}
			
			if(shouldPost){
				// The time is stamped before posting and again after success, so a failed
				// automatic post still blocks reuse of the old reply for three hours.
				WQUserSharedPreferenceDefine.setLongValue(
						"login_time", 
						XApplication.getFixSystemTime());
			}
		}
		
		if(shouldPost){
			// Any HashMap parameter on the event seeds the request fields before the fixed fields
			// are added.
			RequestParams rp = new RequestParams(event.findParam( HashMap.class));
			rp.add("account", userName);
			rp.add("pwd", pwd);
			rp.add("phonemodel",SystemUtils.getPhoneModel()+",android "+android.os.Build.VERSION.RELEASE);
			rp.add("android_sdk_int", String.valueOf(android.os.Build.VERSION.SDK_INT));
			rp.add("imsi", WUtils.getIMSI());
			rp.add("is_auto",WUtils.booleanToHttpValue(isAuto, true));
			rp.add("is_root",RootTools.isRootAvailable(false) ? "1" : "0");
			rp.add("wd_ex_exist", WUtils.booleanToHttpValue(Watchdog.exist()));
			rp.add("registration_id", JPushInterface.getRegistrationID(XApplication.getApplication()));
			String jpushAppKey = SystemUtils.getMetaValue(XApplication.getApplication(), "JPUSH_APPKEY");
			if(!TextUtils.isEmpty(jpushAppKey)){
				rp.add("app_key", jpushAppKey);
			}
			
			for(LoginParamPlugin lpp : XApplication.getManagers(LoginParamPlugin.class)){
				lpp.onAddLoginParam(rp,isAutoRequest);
			}
			
			jo = doPost(event, URLUtils.Login, rp);
			
			// The reply and version code are stored before "uid" is read, and getString throws if
			// "uid" is missing.
			DBStringVersion dbsv = new DBStringVersion("login_info", jo.toString());
			XDB.getInstance().updateOrInsert(dbsv, false);
			DBVersion lastVersion = new DBVersion("login_info_version", SystemUtils.getVersionCode(XApplication.getApplication()));
			XDB.getInstance().updateOrInsert(lastVersion,false);
			WQUserSharedPreferenceDefine.setLongValue("login_time", 
					XApplication.getFixSystemTime());
		
			String uid = jo.getString("uid");
			LoginResult loginResult = new LoginResult(jo);
			
			WQSharedPreferenceDefine.setStringValue("httpuser", userName);
			// For manual logins, the IM user module is initialised before the plugins run, and the
			// IM login happens only after parseLoginResult.
			if(!isAutoRequest){
				IMKernel.getInstance().initialUserModule(uid, false);
			}
			
			if(getLoginKeyHandler() != null){
				getLoginKeyHandler().onHandleLoginKey(event, jo);
			}
			
			for(HttpLoginGetPlugin hlp : XApplication.getManagers(HttpLoginGetPlugin.class)){
				hlp.onHttpLoginGet(isAutoRequest);
			}
			WQApplication.parseLoginResult(loginResult,isAutoRequest);
			XApplication.getApplication().notifyHttpLogin(event, jo);
			
			if(!isAutoRequest){
				IMKernel.login(uid, userPwd);
			}
			
			event.addReturnParam(loginResult);
		}
		// When the stored reply is reused, the event succeeds with no LoginResult and no plugin or
		// IM callbacks.
		event.setSuccess(true);
	}
	
	public static String getEncrptPwd(String userPwd){
		String pwd = null;
		// Only the first registered PwdEncrypter is asked; if there is none or it returns empty,
		// the password is MD5-encrypted.
		for(PwdEncrypter pe : XApplication.getManagers(PwdEncrypter.class)){
			pwd = pe.onEncryptPwd(userPwd);
			break;
		}
		if(TextUtils.isEmpty(pwd)){
			pwd = Encrypter.encryptByMD5(userPwd);
		}
		return pwd;
	}

	@Override
	protected void onHandleXError(JSONObject jsonError) throws Exception {
		// While a login is running, the error is forwarded as LOGIN_ERROR_EVENT instead of being
		// handled here.
		if(WQApplication.isLoginRunning()){
			AndroidEventManager.getInstance().pushEvent(LOGIN_ERROR_EVENT, jsonError);
		}else{
			if(jsonError.has("errorid")){
				String error = null;
				if(jsonError.has("error")){
					error = jsonError.getString("error");
				}
				String errorId = jsonError.getString("errorid");
				// Error ids 50000, 30000 and 20000 go to the base handling; any other id shows the
				// message, logs out and opens the login screen on the main thread.
				if("50000".equals(errorId) || "30000".equals(errorId) || "20000".equals(errorId)){
					super.onHandleXError(jsonError);
				}else{
					ToastManager.getInstance(XApplication.getApplication()).show(error);
					WQApplication.logout();
					FileLogger.getInstance("error").log("login logout:" + jsonError.toString());
					XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							WQApplication.launchLoginNewTask();
						}
					});
				}
			}
		}
	}
}
