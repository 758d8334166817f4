package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.utils.WUtils;

/**
 * A field with a display name
 */
public class SimpleFieldsItem extends FieldsItem{

	public SimpleFieldsItem(String id,String name) {
		super(id);
		setName(name);
	}
	
	public SimpleFieldsItem(String id,int nameResId) {
		this(id, WUtils.getString(nameResId));
	}
}
