package com.garbenor.waiqing.function;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;

/**
 * Told when any fill or detail screen is created.
 */
public interface FieldsActivityCreatePlugin extends AppBaseListener{
	public void onFieldsItemActivityCreated(FieldsBaseActivity activity);
}
