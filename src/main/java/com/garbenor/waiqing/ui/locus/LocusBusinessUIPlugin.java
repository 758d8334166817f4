package com.garbenor.waiqing.ui.locus;

/**
 * How a function's businesses look on a track. A zero resource or color means the default.
 */
public interface LocusBusinessUIPlugin {
	public int getMapMarkerResId(BusinessInfo info);

	public int getMapMarkerTextSelectColor(BusinessInfo info);

	public int getListModeIcon(BusinessInfo info);

	public int getGroupDataIcon(BusinessDataGroup group);

	public boolean canLaunchDetail(String uid, BusinessDataGroup group);
}
