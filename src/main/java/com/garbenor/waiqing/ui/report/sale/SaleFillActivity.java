package com.garbenor.waiqing.ui.report.sale;

import android.os.Bundle;

import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;

public class SaleFillActivity extends ReportFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same add and edit paths as SaleActivity and SaleDetailActivity.
		initEventRunner("/reportups/daysaleadd", "/reportedit/daysaleedit", new ReportAddRunner("/reportups/daysaleadd"), new ReportModifyRunner("/reportedit/daysaleedit"));
	}
}
