/*
 * Builds the total-price data context for an order, taking a positive discount_ratio as a
 * percentage of amount_payable; otherwise the superclass builds it.
 */
package com.garbenor.waiqing.ui.report.order;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;

import java.math.BigDecimal;

public class OrderPriceValuesDataContextCreator extends SimpleValuesDataContextCreator{

	public OrderPriceValuesDataContextCreator(String id) {
		super(id);
	}

	@Override
	public DataContext createDataContext(Propertys ppt) {
		int ratio = ppt.getIntValue("discount_ratio");
		if(ratio > 0){
			// The ratio is an exact decimal because dividing by 100 always terminates, so divide
			// needs no rounding mode; if amount_payable parses as 200 and the ratio is 85, then
			// 85/100 = 0.85 and the total is 170.00.
			BigDecimal total = OrderUtils.createBigDecimal(ppt.getStringValue("amount_payable"))
					.multiply(new BigDecimal(ratio).divide(new BigDecimal(100)));
			// Writes the discounted total back into the passed properties, so callers see
			// total_price changed.
			ppt.put("total_price", total.toString());
			DataContext dc = new DataContext(total.toString(), total.toString());
			dc.setValue("discount_ratio", ppt.getIntValue("discount_ratio"));
			dc.setValue("deposite_rate", ppt.getIntValue("discount_ratio"));
			return dc;
		}
		return super.createDataContext(ppt);
	}
	
}
