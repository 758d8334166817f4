/*
 * Shows a full-screen web page without a title bar, opened by the landscape navigate link; the
 * exit scheme URL closes it.
 */
package com.garbenor.waiqing.ui.analyze;

import com.garbenor.waiqing.ui.a.web.WebViewActivity;

public class BusinessAnalysisLandScapeActivity extends WebViewActivity{

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle =  false;
		mHandleTelUrl = false;
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		if(url.startsWith("xbwq://navigate.full.exit")){
			finish();
			return true;
		}
		return super.onOverrideUrlLoading(url);
	}
	
}
