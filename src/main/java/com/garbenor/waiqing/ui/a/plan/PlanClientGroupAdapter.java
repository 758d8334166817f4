/*
 * Narrows the generic group adapter to groups whose items are plan client entries.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.waiqing.adapter.DataGroupAdapter;

public abstract class PlanClientGroupAdapter<Item extends PlanClientProtocol,
                Group extends PlanClientGroupProtocol<Item>>
				extends DataGroupAdapter<Item, Group>{

}
