package com.garbenor.waiqing.ui.a.statistic;

import java.util.List;

/**
 * A statistic reply that supplies the circle tabs.
 */
public interface CircleItemProvider {
	public List<CircleItem> getCircleItems();
}
