package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import java.util.List;

/**
 * The tab group that keeps the located subordinates of each page, by the page's class name.
 */
public interface BaseLocusTabDataListener {
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(String activityName);
}
