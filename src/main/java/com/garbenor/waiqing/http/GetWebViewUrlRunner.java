/*
 * Builds a web page URL from the event's String and HashMap params with the common parameters
 * added, and returns the URL followed by the parameter string.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.WQApplication;

import java.util.HashMap;

public class GetWebViewUrlRunner extends XHttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> map = event.findParam(HashMap.class);
		RequestParams rd = new RequestParams(map);
		String url = event.findParam(String.class);
		url = addUrlCommonParams(event, url, rd);
		// When the current server uses https, every "http:" becomes "https:"; text that already
		// reads "https:" does not contain "http:", so it is left unchanged.
		if(WQApplication.requestGetServerInfo().url.startsWith("https")){
			url = url.replace("http:", "https:"); 
		}
		event.addReturnParam(url);
		event.addReturnParam(rd.getParamString());
		XApplication.getLogger().info("WebUrl:"+event.findReturnParam(String.class)+" Params:"+event.getReturnParamAtIndex(1));
		event.setSuccess(true);
	}

}
