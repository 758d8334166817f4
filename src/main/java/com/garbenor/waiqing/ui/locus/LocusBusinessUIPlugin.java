package com.garbenor.waiqing.ui.locus;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/**
 * How a function's businesses look on a track. A zero resource or color means the default.
 */
public interface LocusBusinessUIPlugin extends FunIdBasePlugin{
	public int getMapMarkerResId(BusinessInfo info);

	public int getMapMarkerTextSelectColor(BusinessInfo info);

	public int getListModeIcon(BusinessInfo info);

	public int getGroupDataIcon(BusinessDataGroup group);

	public boolean canLaunchDetail(String uid, BusinessDataGroup group);
}
