/*
 * Activity plugin that decides whether a DataContext counts as empty for a field.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ActivityIdBasePlugin;

public interface DataContextEmptyChecker extends ActivityIdBasePlugin{

	public boolean onCheckEmpty(DataContext dataContext);
}
