package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;

/**
 * A part of a map screen that selects something on the map; LocusUIActivityPlugin clears the
 * others' selection when one shows its detail.
 */
public interface MapUIActivityPlugin extends ActivityBasePlugin{
	public void clearSelectStatus();
}
