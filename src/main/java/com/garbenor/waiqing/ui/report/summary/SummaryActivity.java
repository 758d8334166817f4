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
		// As on the display list, drafts are uploaded from here unless opened from a store visit.
		if(!getIntent().hasExtra("patrol")){
			addDraftUploadBtn();
		}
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
