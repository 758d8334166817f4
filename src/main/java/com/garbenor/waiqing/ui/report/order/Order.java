/*
 * Report record for one ordered goods line, with amount and string-valued barcode, price and unit
 * price. Its custom fields are the inherited ext_field list.
 */
package com.garbenor.waiqing.ui.report.order;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.goods.Goods;

import java.util.List;

public class Order extends Report implements InfoItemGroupFieldsItem.SubDataProtocol{

	private static final long serialVersionUID = 1L;
	
	public Order(String id) {
		super(id);
	}
	
	public float amount;
	public String barcode;
	public String price;
	public String sin_price;
	
	public float getAmount() {
		return amount;
	}
	
	@Override
	public List<CustomFields> getCustomFields() {
		return ext_field;
	}
	
	@Override
	public void setAll(Goods goods) {
		super.setAll(goods);
		// A unit price already present is kept; only an empty one is taken from the goods'
		// mer_price.
		if(TextUtils.isEmpty(sin_price)){
			sin_price = mer_price;
		}
	}
}
