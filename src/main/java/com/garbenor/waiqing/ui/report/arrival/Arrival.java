/*
 * Arrival record for one goods item, parsed from JSON with "id,mer_id" as its id keys. setAll
 * fills the arrival fields with defaults: order and arrival numbers "1", the current time in
 * seconds, and an empty order id and remark. As group sub-data, its custom fields are the
 * inherited ext_field list.
 */
package com.garbenor.waiqing.ui.report.arrival;

import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.goods.Goods;

import java.util.List;

@JsonImplementation(idJsonKey = "id,mer_id")
public class Arrival extends Report implements InfoItemGroupFieldsItem.SubDataProtocol {

	private static final long serialVersionUID = 1L;
	
	String order_number;
	String arrival_number;
	long total_num;
	String order_id;
	long arrival_time;
	
	public Arrival(String id) {
		super(id);
	}

	@Override
	public void setAll(Goods goods) {
		super.setAll(goods);
		order_number = "1";
		arrival_number = "1";
		arrival_time = System.currentTimeMillis() / 1000;
		order_id="";
		remark="";
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		return ext_field;
	}
}
