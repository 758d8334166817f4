/*
 * Posts a report-add request. onEventRun takes the event's HashMap of string values, turns it into
 * request parameters and drops store_id when it is "0". It then posts to the URL given at
 * construction and returns the JSON reply on the event, marked successful.
 */
package com.garbenor.waiqing.ui.report;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportAddRunner extends XHttpRunner{
	
	final String add_url;
	
	public ReportAddRunner(String addUrl) {
		super();
		this.add_url = addUrl;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		@SuppressWarnings("unchecked")
		HashMap<String, String> values = event.findParam(HashMap.class);
		RequestParams params = new RequestParams(values);
		String storeId = params.getUrlParams("store_id");
		if("0".equals(storeId)){
			params.remove("store_id");
		}
		JSONObject jo = doPost(event, add_url, params);
		event.addReturnParam(jo);
		event.setSuccess(true);
	}

}
