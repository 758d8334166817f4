package com.garbenor.waiqing.ui.a.fieldsitem;

/**
 * 时长字段（天、小时），值由起止时间算出，也可修改
 */
public class TimeSimpleFieldsItem extends SimpleFieldsItem{

	public TimeSimpleFieldsItem(String id, int nameResId) {
		super(id, nameResId);
	}
}
