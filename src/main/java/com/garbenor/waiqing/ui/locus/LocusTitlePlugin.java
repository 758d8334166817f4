package com.garbenor.waiqing.ui.locus;

import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Replaces the default title of the track screen; time is in milliseconds.
 */
public interface LocusTitlePlugin extends ActivityBasePlugin{
	public void onUpdateLocusTitle(TextView textView, String userName, long time);
}
