/*
 * Look-range filter that sends the chosen option under the "view_range" key and gets its options
 * from ViewRangLookTypeGenerator.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;

public class ViewRangLookFilterItem extends LookRangeFilterItem{
	
	public ViewRangLookFilterItem(){
		setLookRangeHttpKey("view_range");
		setLookTypeGenerator(new ViewRangLookTypeGenerator());
	}
}
