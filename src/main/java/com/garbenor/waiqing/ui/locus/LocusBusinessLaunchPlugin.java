package com.garbenor.waiqing.ui.locus;

import android.app.Activity;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/**
 * A function's own way to open the detail of a business on a track; true when it did.
 */
public interface LocusBusinessLaunchPlugin extends FunIdBasePlugin{
	public boolean onLaunchBusinessDetail(Activity activity, String businessId, String uid,
			String uname, long time, BusinessDataGroup group);
}
