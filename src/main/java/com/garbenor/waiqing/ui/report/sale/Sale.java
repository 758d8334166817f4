package com.garbenor.waiqing.ui.report.sale;

import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.report.Report;

import java.util.List;

/**
 * One goods row of a sale report (the report's "mer_list").
 */
public class Sale extends Report implements InfoItemGroupFieldsItem.SubDataProtocol{

	private static final long serialVersionUID = 1L;
	
	String number;
	String product_price;
	
	public Sale(String id) {
		super(id);
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		return ext_field;
	}
}
