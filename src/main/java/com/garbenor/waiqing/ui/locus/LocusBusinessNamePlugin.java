package com.garbenor.waiqing.ui.locus;

/**
 * The name a function gives its businesses on the staff map.
 */
public interface LocusBusinessNamePlugin {
	public String getBusinessName(String type);
}
