/*
 * Builds a search filter item for one custom field, or returns null when none applies.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

public interface CustomFieldsFilterItemCreator {
	
	public FilterItem createFilterItem(BaseActivity activity,CustomFields customfields);
	
}
