package com.garbenor.waiqing.activity.main;

import android.os.Bundle;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;

/**
 * The function intro page (/fun/intro) opened from the Me tab. The url is a path on the company's
 * server, so it is asked for like the other server pages instead of loaded as it is.
 */
public class FunctionMarketActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra(EXTRA_URL);
		getIntent().removeExtra(EXTRA_URL);
		super.onCreate(savedInstanceState);
		pushEvent(WQEventCode.Http_GetWebViewUrl, url);
	}
}
