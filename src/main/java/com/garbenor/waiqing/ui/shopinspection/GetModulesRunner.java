package com.garbenor.waiqing.ui.shopinspection;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * The modules of a store visit ("/patrol/modules", param 0 the plan type): the module ids under
 * "list", as a List of String.
 */
public class GetModulesRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.put("pat_type", (String) event.getParamAtIndex(0));
		JSONObject json = doPost(event, ShopInspectionURL.StoreGetModules, params);
		event.addReturnParam(JsonParseUtils.parseStringArray(json, "list"));
		event.setSuccess(true);
	}
}
