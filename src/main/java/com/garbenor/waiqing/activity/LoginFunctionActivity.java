/*
 * Web page screen that asks the server for a function-introduction URL and loads the returned
 * address into the inherited web view once the request succeeds.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class LoginFunctionActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are written before super.onCreate so the parent sees them while it sets up.
		getIntent().putExtra("hastab", false);
		getIntent().putExtra("show_bottom", true);
		super.onCreate(savedInstanceState);
		
		// The runner must be registered before pushEvent so the event has a handler.
		mEventManager.registerEventRunner(URLUtils.GetFunctionIntro, new SimpleRunner(URLUtils.getCompleteUrl(URLUtils.GetFunctionIntro)));
		pushEvent(URLUtils.GetFunctionIntro);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.GetFunctionIntro)){
			// A failed request leaves the web view without a page; on success the "url" field is
			// loaded.
			if(event.isSuccess()){
				JSONObject jsonUrl = event.findReturnParam(JSONObject.class);
				String url = WUtils.safeGetString(jsonUrl, "url");
				mWebView.loadUrl(url);
			}
		}
	}
}
