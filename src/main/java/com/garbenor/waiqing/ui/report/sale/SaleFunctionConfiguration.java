package com.garbenor.waiqing.ui.report.sale;

import com.garbenor.waiqing.ui.report.ReportFunctionConfiguration;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;

public class SaleFunctionConfiguration extends ReportFunctionConfiguration{

	public SaleFunctionConfiguration(String funId, Class<?> activityClass) {
		super(funId, activityClass);
		// The goods rows of this report are built by SaleInfoItemGroupCreator, under the "number" key.
		getInterfaceHelper().setInterface(ReportInfoItemGroupCreator.class, new SaleInfoItemGroupCreator("number"));
	}
}
