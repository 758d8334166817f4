/*
 * Runs the auth request for a function: param 0 is the function id and optional param 1 is the
 * user id. The response must contain view_type, or getInt throws out of onEventRun. Every response
 * field is copied into the Auth, use_plan replaces the default only when present, and the event
 * returns the Auth and then the raw JSON.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class GetAuthRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String funId = (String) event.getParamAtIndex(0);
		String userId = (String) event.getParamAtIndex(1);
		RequestParams rd = new RequestParams();
		rd.add("fun_id", funId);
		if(!TextUtils.isEmpty(userId)){
			rd.add("uid", userId);
		}
		JSONObject json = doPost(event, URLUtils.Auth, rd);
		
		int viewType = json.getInt("view_type");
		Auth auth = new Auth();
		auth.mPropertys.setValues(json);
		auth.setViewType(viewType);
		if(json.has("use_plan")){
			auth.mUsePlan = WUtils.safeGetBoolean(json, "use_plan");
		}
		auth.mPlanType = WUtils.safeGetInt(json, "plan_auth");
		event.addReturnParam(auth);
		event.addReturnParam(json);
		event.setSuccess(true);
	}

}
