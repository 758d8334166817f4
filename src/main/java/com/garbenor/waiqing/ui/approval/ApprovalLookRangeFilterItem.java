package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;

/**
 * Look-range filter of the approval lists: all, my approvals and my applications (see
 * `ApprovalLookTypeGenerator`).
 */
public class ApprovalLookRangeFilterItem extends LookRangeFilterItem{

	public ApprovalLookRangeFilterItem(){
		setLookTypeGenerator(new ApprovalLookTypeGenerator());
	}
}
