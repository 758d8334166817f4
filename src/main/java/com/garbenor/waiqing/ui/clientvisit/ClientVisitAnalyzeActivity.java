/*
 * Opens the business-analysis web screen for client visits. The title extra, which includes the
 * function name, is set before super.onCreate runs, and then an event is pushed to fetch the web
 * view URL for this function's VisitAnalyzee address.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientVisitAnalyzeActivity extends BusinessAnalysisSubActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", getString(R.string.clientvisit_analysis_title, FunUtils.getFunName(this)));
		super.onCreate(savedInstanceState);
		pushEvent(WQEventCode.Http_GetWebViewUrl, 
				ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).VisitAnalyzee);
	}

}
