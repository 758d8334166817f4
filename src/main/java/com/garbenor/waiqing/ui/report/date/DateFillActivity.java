/*
 * Fill form for product-date reports. After the base setup, onCreate registers an add runner and
 * an edit runner under the dateadd and dateedit codes, posting to those same paths.
 */
package com.garbenor.waiqing.ui.report.date;

import android.os.Bundle;

import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;

public class DateFillActivity extends ReportFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEventRunner("/reportups/dateadd", "/reportedit/dateedit", new ReportAddRunner("/reportups/dateadd"), new ReportModifyRunner("/reportedit/dateedit"));
	}
	
	
}
