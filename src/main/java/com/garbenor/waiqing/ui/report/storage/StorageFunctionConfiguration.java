package com.garbenor.waiqing.ui.report.storage;

import com.garbenor.waiqing.ui.report.ReportFunctionConfiguration;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;

public class StorageFunctionConfiguration extends ReportFunctionConfiguration{

	public StorageFunctionConfiguration(String funId, Class<?> activityClass) {
		super(funId, activityClass);
		// The goods rows of this report are built by StorageInfoItemGroupCreator, under the "number" key.
		getInterfaceHelper().setInterface(ReportInfoItemGroupCreator.class, new StorageInfoItemGroupCreator("number"));
	}
}
