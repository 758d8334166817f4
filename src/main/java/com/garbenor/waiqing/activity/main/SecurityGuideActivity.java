/*
 * Shows, as a web page, the auto-start guide for the security app whose package name arrives in
 * the "pkg" extra. It writes the "hastab" and "title" extras before calling super.onCreate, then
 * requests the page URL through Http_GetWebViewUrl for "/fun/security", with the package as
 * parameter "packet". Back walks the page history before leaving.
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class SecurityGuideActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("hastab", false);
		getIntent().putExtra("title", getString(R.string.home_common_auto_start_guide));
		super.onCreate(savedInstanceState);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("packet", getIntent().getStringExtra("pkg"));
		pushEvent(WQEventCode.Http_GetWebViewUrl, params,"/fun/security");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onBackPressed() {
		// Back steps through web pages first and closes the screen only when there is no history.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}else{
			super.onBackPressed();
		}
	}

}
