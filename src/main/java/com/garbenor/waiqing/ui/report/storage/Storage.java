package com.garbenor.waiqing.ui.report.storage;

import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.report.Report;

import java.util.List;

/**
 * One goods row of a storage report (the report's "mer_list").
 */
public class Storage extends Report implements InfoItemGroupFieldsItem.SubDataProtocol{

	private static final long serialVersionUID = 1L;
	
	String number;
	
	public Storage(String id) {
		super(id);
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		return ext_field;
	}
}
