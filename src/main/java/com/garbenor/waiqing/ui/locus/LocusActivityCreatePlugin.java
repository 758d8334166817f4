package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.BaseActivity;

/**
 * A manager that adds to the track screen when it is created.
 */
public interface LocusActivityCreatePlugin {
	public void onLocusActivityCreated(BaseActivity activity);
}
