/*
 * Shows a web page with the weather for the city passed in the launching intent. It asks for the
 * page's URL by pushing an HTTP event and closes itself when the page navigates to a native-return
 * URL. The screen has no title bar and a cleared translucent status bar.
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;

import com.garbenor.core.EventManager;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;

public class WeatherActivity extends WebViewActivity
	implements EventManager.OnEventListener{

	public static final String CITY_NAME = "city_name";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TranslucentStatusBarManager.getInstance(this).clearStatusBar();
		
		// A missing extra gives null, which is passed on unchanged as the "city" parameter.
		String city = getIntent().getStringExtra(CITY_NAME);
		
		pushEvent(WQEventCode.Http_GetWebViewUrl, 
				URLUtils.GetWeatherWeb,
				new HttpMapValueBuilder().put("city", city).build());
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// The page asks to close by loading this exact URL. Returning true keeps the WebView from
		// loading it, and stopLoading halts any load still in progress before finishing.
		if(url.equals("xbwq://navigate.native.return")){
			mWebView.stopLoading();
			finish();
			return true;
		}
		return super.onOverrideUrlLoading(url);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
	}
}
