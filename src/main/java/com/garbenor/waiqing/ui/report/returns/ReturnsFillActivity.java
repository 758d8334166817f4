package com.garbenor.waiqing.ui.report.returns;

import android.os.Bundle;

import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;

public class ReturnsFillActivity extends ReportFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same add and edit paths as ReturnsActivity and ReturnsDetailActivity.
		initEventRunner("/reportups/returnadd", "/reportedit/returnedit", new ReportAddRunner("/reportups/returnadd"), new ReportModifyRunner("/reportedit/returnedit"));
	}
}
