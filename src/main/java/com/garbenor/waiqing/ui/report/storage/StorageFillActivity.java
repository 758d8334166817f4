package com.garbenor.waiqing.ui.report.storage;

import android.os.Bundle;

import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;

public class StorageFillActivity extends ReportFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same add and edit paths as StorageActivity and StorageDetailActivity.
		initEventRunner("/reportups/storageadd", "/reportedit/storageedit", new ReportAddRunner("/reportups/storageadd"), new ReportModifyRunner("/reportedit/storageedit"));
	}
}
