package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

/**
 * The event code after whose end the manage report page reloads; empty for none.
 */
public interface ManageReportRefreshPlugin extends AppBaseListener{
	public String getRefreshManageReportEventCode();
}
