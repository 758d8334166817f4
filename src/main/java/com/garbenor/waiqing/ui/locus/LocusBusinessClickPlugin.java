package com.garbenor.waiqing.ui.locus;

import android.app.Activity;

import java.util.List;

/**
 * A manager that may take over a tap on a track point with businesses; true when it did.
 */
public interface LocusBusinessClickPlugin {
	public boolean onLocusBusinessClicked(Activity activity, List<BusinessInfo> businessList);
}
