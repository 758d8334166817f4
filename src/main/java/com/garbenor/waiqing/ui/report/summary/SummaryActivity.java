package com.garbenor.waiqing.ui.report.summary;

import android.os.Bundle;

import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.ui.report.ReportPhotoActivity;

public class SummaryActivity extends ReportPhotoActivity<Summary>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new SimpleListActivityPlugin());
		// No 草稿全部上传 here: drafts upload to the function's UrlProvider add URL, and function 29 is registered
		// without one (as 23 is), unlike 22 and 18.
	}
	
	@Override
	protected void initReportActivity() {
		initEventAndRunner("/reportups/summaadd",
				"/reportdel/summadel",
				"/reportedit/summaedit",
				"/reportlist/summalist",
				new SimpleGetListRunner("/reportlist/summalist", Summary.class));
	}

	@Override
	public Class<Summary> getItemClass() {
		return Summary.class;
	}
}
