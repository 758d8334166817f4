/*
 * Looks up the server info for an app id by posting it as com_name to the special getapi path, and
 * returns a ServerInfo built from the response. The error hook receives the response root and acts
 * only when it contains errorid.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.ServerInfo;

import org.json.JSONObject;

public class GetServerRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String appId = (String) event.getParamAtIndex(0);
		RequestParams rd = new RequestParams();
		rd.add("com_name", appId);
		
		JSONObject json = doPost(event, URLUtils.getCompleteUrl("/special/getapi"), rd);
		ServerInfo si = new ServerInfo(json);
		event.addReturnParam(si);
		event.setSuccess(true);
	}
	@Override
	protected void onHandleXError(JSONObject jsonRoot) throws Exception {
		if (jsonRoot.has("errorid")) {
			int errorId = jsonRoot.getInt("errorid");
			String error = null;
			if(jsonRoot.has("error")){
				error = jsonRoot.getString("error");
			}
			
			// While login is running, the error is only passed on to the login flow as
			// login_error_event. Outside login, errorid 11001 logs the user out, writes to the
			// error log and starts the login screen through the main thread handler.
			if(WQApplication.isLoginRunning()){
				AndroidEventManager.getInstance().pushEvent("login_error_event", jsonRoot);
			}
			if(errorId == 11001){
				if(!WQApplication.isLoginRunning()){
					WQApplication.logout();
					FileLogger.getInstance("error").log("GetServer logout:"+jsonRoot.toString());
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
