/*
 * Loads the staff mileage web page for the day chosen in the parent tab, and passes the plugins'
 * 'day_time' value under the key 'time' as well.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class UserTrackWebActivity extends BusinessAnalysisSubActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> map = WUtils.buildHttpValuesByPlugin(this);
		if(map.containsKey("day_time"))
			map.put("time", map.get("day_time"));
		pushEvent(
				WQEventCode.Http_GetWebViewUrl,
				"/web/page/StaffMileage",
				map);
		// On refresh it switches the day inside the page that is already loaded, through the
		// switchDay JavaScript function, instead of requesting a new URL.
		registerPlugin(new RefreshActivityPlugin() {
			@Override
			public void onRefresh() {
				String url = String.format("javascript:switchDay(%s)", WUtils.buildHttpValuesByPlugin(UserTrackWebActivity.this).get("day_time"));
				mWebView.loadUrl(url);
			}
		});
	}
}
