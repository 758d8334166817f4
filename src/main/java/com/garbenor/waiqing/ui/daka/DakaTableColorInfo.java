/*
 * Immutable pair of a text color resource id and a background color for table cells.
 */
package com.garbenor.waiqing.ui.daka;

public class DakaTableColorInfo {

	final int tvColorId;
	final int bgColor;
	
	public DakaTableColorInfo(int tvColorId, int bgColor) {
		this.tvColorId = tvColorId;
		this.bgColor = bgColor;
	}
}
