/*
 * Returns a UserDetail for the uid in param 0. The uid "support" needs no request and gets a local
 * record named with the feedback string; any other uid is posted together with the event's HashMap
 * param as extra fields.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GetUserDetailRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);
		//反馈
		if("support".equals(uid)){
			JSONObject userJson = new JSONObject();
			userJson.put("uid", uid);
			userJson.put("name", WUtils.getString(R.string.suggestion_feedback));
			event.addReturnParam(JsonParseUtils.buildObject(UserDetail.class, userJson));
		}else{
			HashMap<String, String> map = event.findParam(HashMap.class);
			RequestParams rd = new RequestParams(map);
			rd.add("id", uid);
			// is_use_auth defaults to "0" unless the caller's map supplied it. The uid is then
			// written into the response, so the built UserDetail carries the requested uid.
			if(TextUtils.isEmpty(rd.getUrlParams("is_use_auth"))){
				rd.add("is_use_auth", "0");
			}
			JSONObject json = doPost(event, URLUtils.UserDetail, rd);
			json.put("uid", uid);
			event.addReturnParam(JsonParseUtils.buildObject(UserDetail.class, json));
		}
		event.setSuccess(true);
	}

}
