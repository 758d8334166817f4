package com.garbenor.waiqing.ui.a.fieldsitem;

/**
 * A duration field (days, hours), computed from the start and end times and editable
 */
public class TimeSimpleFieldsItem extends SimpleFieldsItem{

	public TimeSimpleFieldsItem(String id, int nameResId) {
		super(id, nameResId);
	}
}
