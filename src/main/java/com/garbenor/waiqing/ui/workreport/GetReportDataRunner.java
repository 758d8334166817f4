package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.http.impl.SimpleGetDetailRunner;

/**
 * Gets the ReportData of a report (by id, or by the period and template in the params).
 */
public class GetReportDataRunner extends SimpleGetDetailRunner{

	public GetReportDataRunner(String url) {
		super(url, ReportData.class);
	}
}
