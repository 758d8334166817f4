/*
 * Fetches one page of remarks for a client. The client id comes from the event's first parameter
 * and is posted with paging offsets. The event then receives the list parsed from the response's
 * "list" field, followed by the page info, in that order. An exception thrown before the last line
 * leaves the event unmarked as a success.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientManageRemark;

import org.json.JSONObject;

public class GetRemarkRunner extends SimpleRunner {

	public GetRemarkRunner(String url) {
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String clientId = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("id", clientId);
		addOffset(params, event);
		JSONObject respJson = doPost(event,mUrl,params);
		event.addReturnParam(JsonParseUtils.parseArrays(respJson, "list", ClientManageRemark.class));
		event.addReturnParam(new HttpPageParam(respJson));
		event.setSuccess(true);
	}

}
