package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

/**
 * Reorders the settings groups (each a list of item keys) in place.
 */
public interface ManageReportSetSortPlugin extends AppBaseListener{
	public void onSortManageReportSet(List<List<String>> keyGroups);
}
