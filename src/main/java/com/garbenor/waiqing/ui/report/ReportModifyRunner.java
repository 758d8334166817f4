/*
 * Posts a report modification to the URL given at construction, sending the HashMap found in the
 * event as request params. The response JSON is parsed into the event's Report and returned,
 * followed by the JSON itself.
 */
package com.garbenor.waiqing.ui.report;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportModifyRunner extends XHttpRunner{
	
	final String modify_url;
	
	public ReportModifyRunner(String modify_url) {
		this.modify_url = modify_url;
	}

	@SuppressWarnings("unchecked")
    @Override
    public void onEventRun(Event event) throws Exception {
        Map params = event.findParam(HashMap.class);
        RequestParams requestParams = new RequestParams(params);
        
        Report report = event.findParam(Report.class);

        JSONObject jo = doPost(event, this.modify_url, requestParams);
		event.addReturnParam(JsonParseUtils.parseAll(jo, report));
		// If the response has pat_cli_id and the event carries PatrolParams, that value is
		// replaced by the local patrol client id before the JSON is returned.
		if(jo.has("pat_cli_id")){
			PatrolParams params2 = event.findParam(PatrolParams.class);
			if(params2 != null){
				jo.put("pat_cli_id", params2.patrol_cli_id);
			}
		}
		event.addReturnParam(jo);
        event.setSuccess(true);
    }
}
