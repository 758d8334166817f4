/*
 * Posts the function id to the opauth path and returns an Auth whose plan type comes from
 * add_auth. "true" gives ViewTypeUtils.getSubViewType(), a value that parses to 0 gives
 * ViewTypeUtils.getMyViewType(), and any other number is used as it is; for example, "3" gives 3.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.model.Auth;

import org.json.JSONObject;

public class GetOppAuthRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String funId = (String) event.getParamAtIndex(0);
		
		RequestParams rd = new RequestParams();
		rd.add("fun_id", funId);
		
		JSONObject json = doPost(event, "/index/opauth", rd);
		Auth auth = new Auth();
		String addAuth = json.getString("add_auth");
		if("true".equals(addAuth)){
			auth.mPlanType = ViewTypeUtils.getSubViewType();
		}else{
			int viewType = SystemUtils.safeParseInt(addAuth);
			if(viewType == 0){
				auth.mPlanType = ViewTypeUtils.getMyViewType();
			}else{
				auth.mPlanType = viewType;
			}
		}
		event.addReturnParam(auth);
		event.setSuccess(true);
	}

}
