/*
 * Builds the marker views for one item on the map, in a single form and a group form. Each form
 * has a normal variant and a selected variant, and the selected ones take an isClick flag; all of
 * them get a color-type provider and a context.
 */
package com.garbenor.waiqing.map;

import android.content.Context;
import android.view.View;

public interface DistributionTypeMarkerViewProvider<T extends DistributionItem>{

	public View onBuildSingleMarkerView(DistributionColorTypeProvider colorTypeProvider,Context context,T company);

	public View onBuildSingleSelectMarkerView(DistributionColorTypeProvider colorTypeProvider,Context context,T company,boolean isClick);
	
	public View onBuildGroupMarkerView(DistributionColorTypeProvider colorTypeProvider,Context context,T company);
	
	public View onBuildGroupSelectMarkerView(DistributionColorTypeProvider colorTypeProvider,Context context,T company,boolean isClick);
}
