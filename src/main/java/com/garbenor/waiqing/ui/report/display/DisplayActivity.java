/*
 * List screen for display reports, which wires the add, delete, edit and list endpoints and parses
 * the list into Display objects.
 */
package com.garbenor.waiqing.ui.report.display;

import android.os.Bundle;

import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.ui.report.ReportPhotoActivity;

public class DisplayActivity extends ReportPhotoActivity<Display> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new SimpleListActivityPlugin());
		// The draft-upload button is added only when the launching intent has no "patrol" extra.
		if(!getIntent().hasExtra("patrol")){
			addDraftUploadBtn();
		}
	}

	@Override
	protected void initReportActivity() {
		// The endpoints are passed in add, delete, edit, list order, and the list runner parses
		// responses into Display objects.
		initEventAndRunner("/reportups/exhibitadd",
				"/reportdel/exhibitdel",
				"/reportedit/exhibitedit",
				"/reportlist/exhibitlist",
				new SimpleGetListRunner("/reportlist/exhibitlist", Display.class));
	}
	
	@Override
	public Class<Display> getItemClass() {
		return Display.class;
	}

}
