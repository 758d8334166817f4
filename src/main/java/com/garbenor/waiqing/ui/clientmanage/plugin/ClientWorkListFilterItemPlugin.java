/*
 * A FunIdBasePlugin that returns the filter items a client work list should use for the given
 * activity.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunIdBasePlugin;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

public interface ClientWorkListFilterItemPlugin extends FunIdBasePlugin{
	
	public List<FilterItem> useClientWorkListFilterItem(BaseActivity activity);
}
