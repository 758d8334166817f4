/*
 * Product-date report record holding a number and a product_date timestamp. As group sub-data, it
 * exposes ext_field as its custom fields.
 */
package com.garbenor.waiqing.ui.report.date;

import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.report.Report;

import java.util.List;

public class Date extends Report implements InfoItemGroupFieldsItem.SubDataProtocol{


	private static final long serialVersionUID = 1L;
	String number;
	long product_date;

	public Date(String id) {
		super(id);
	}

	@Override
	public List<CustomFields> getCustomFields() {
		return ext_field;
	}
	
}
