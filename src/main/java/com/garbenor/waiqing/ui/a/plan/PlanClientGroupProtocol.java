/*
 * Describes a group of plan entries for the group adapter, adding an id, a name, a route flag and
 * a delete flag.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.waiqing.adapter.DataGroupAdapter;

public interface PlanClientGroupProtocol<Item extends PlanClientProtocol> extends DataGroupAdapter.DataGroupInterface<Item>{
	
	public String getId();
	
	public String getName();
	
	public boolean isRoute();
	
	public boolean isDelete();
}
