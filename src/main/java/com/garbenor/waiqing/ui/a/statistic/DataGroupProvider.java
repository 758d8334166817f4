package com.garbenor.waiqing.ui.a.statistic;

import java.util.List;

/**
 * A statistic reply that supplies the data groups (one per circle tab).
 */
public interface DataGroupProvider<Group> {
	public List<Group> getDataGroups();
}
