/*
 * Report configuration that keeps the base title settings and registers a DateInfoItemGroupCreator
 * keyed on "number" as the report's ReportInfoItemGroupCreator.
 */
package com.garbenor.waiqing.ui.report.date;

import com.garbenor.waiqing.ui.report.ReportFunctionConfiguration;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;

public class DateFunctionConfiguration extends ReportFunctionConfiguration{

	public DateFunctionConfiguration(String bizTypeTitle, Class<?> bizTypeTitleCustomFieldsBizitemid) {
		super(bizTypeTitle, bizTypeTitleCustomFieldsBizitemid);
		getInterfaceHelper().setInterface(ReportInfoItemGroupCreator.class, new DateInfoItemGroupCreator("number"));
	}
	
}
