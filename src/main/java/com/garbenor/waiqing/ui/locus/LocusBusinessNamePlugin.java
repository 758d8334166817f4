package com.garbenor.waiqing.ui.locus;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/**
 * The name a function gives its businesses on the staff map.
 */
public interface LocusBusinessNamePlugin extends FunIdBasePlugin{
	public String getBusinessName(String type);
}
