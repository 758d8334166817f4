package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XLatLngBounds;

/**
 * Adds positions of its own to the bounds a map screen fits its camera to. True forces the fit.
 */
public interface LatLngBoundsBuildPlugin extends ActivityBasePlugin{
	public boolean onBuildLatLngBounds(XLatLngBounds.Builder builder);
}
