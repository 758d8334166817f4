package com.garbenor.waiqing.ui.report.returns;

import com.garbenor.waiqing.ui.report.ReportFunctionConfiguration;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;

public class ReturnsFunctionConfiguration extends ReportFunctionConfiguration{

	public ReturnsFunctionConfiguration(String funId, Class<?> activityClass) {
		super(funId, activityClass);
		// The goods rows of this report are built by ReturnsInfoItemGroupCreator, under the "number" key.
		getInterfaceHelper().setInterface(ReportInfoItemGroupCreator.class, new ReturnsInfoItemGroupCreator("number"));
	}
}
