package com.garbenor.waiqing.ui.report.returns;

import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.report.Report;

import java.util.List;

/**
 * One goods row of a returns report (the report's "mer_list").
 */
public class Returns extends Report implements InfoItemGroupFieldsItem.SubDataProtocol{

	private static final long serialVersionUID = 1L;
	
	String number;
	
	public Returns(String id) {
		super(id);
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		return ext_field;
	}
}
