package com.garbenor.waiqing.ui.locus;

import android.app.Activity;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

/**
 * A manager that may take over a tap on a track point with businesses; true when it did.
 */
public interface LocusBusinessClickPlugin extends AppBaseListener{
	public boolean onLocusBusinessClicked(Activity activity, List<BusinessInfo> businessList);
}
