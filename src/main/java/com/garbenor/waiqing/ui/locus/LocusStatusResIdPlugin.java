package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that gives the tag icon of a user's track status in the org list.
 */
public interface LocusStatusResIdPlugin extends AppBaseListener{
	public int getLocusStatusResId(int status);
}
