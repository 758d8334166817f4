/*
 * Opens the business-analysis screen for patrol data: it sets the screen title, then requests the
 * web view URL for the "/web/chart/patrol" chart.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ShopInspectionAnalysisActivity extends BusinessAnalysisSubActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title extra is written before super.onCreate so it is already in the intent when the
		// parent class creates the screen.
		getIntent().putExtra("title", WUtils.getString(R.string.shopinspection_data_analyze_x));
		super.onCreate(savedInstanceState);
		pushEvent(WQEventCode.Http_GetWebViewUrl,"/web/chart/patrol");
	}
}
