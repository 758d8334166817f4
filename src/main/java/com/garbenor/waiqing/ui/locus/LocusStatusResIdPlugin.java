package com.garbenor.waiqing.ui.locus;

/**
 * A manager that gives the tag icon of a user's track status in the org list.
 */
public interface LocusStatusResIdPlugin {
	public int getLocusStatusResId(int status);
}
