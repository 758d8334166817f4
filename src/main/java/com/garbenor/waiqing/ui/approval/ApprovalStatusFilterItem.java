/*
 * Status filter keyed "status": "0" means all, and codes 2, 1 and 3 match the pending, agreed and
 * rejected values in ApprovalUtils.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing_core.R;

public class ApprovalStatusFilterItem extends MultiItemFilterItem{

	public ApprovalStatusFilterItem() {
		super("status", R.string.approval_status);
		setAllDefaultValue("0")
			.addInfoItem("2",R.string.approval_wait_approval)
			.addInfoItem("1",R.string.approval_passed)
			.addInfoItem("3",R.string.approval_refuse);
	}

}
