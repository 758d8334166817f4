package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds its group of items to the manage report settings (ManageReportSetActivity.registerSetItem).
 */
public interface ManageReportSetPlugin extends AppBaseListener{
	public void onAddSetItem(ManageReportSetActivity activity);
}
