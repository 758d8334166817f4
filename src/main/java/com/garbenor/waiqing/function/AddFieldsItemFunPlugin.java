package com.garbenor.waiqing.function;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;

/**
 * Adds fields to the fill and detail screens of its function.
 */
public interface AddFieldsItemFunPlugin extends FunIdBasePlugin{
	public void onAddFieldsItem(FieldsBaseActivity activity);
}
