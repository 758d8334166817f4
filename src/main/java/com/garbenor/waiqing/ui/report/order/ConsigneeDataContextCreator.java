/*
 * Rebuilds a consignee value from the stored "consignee", "consignee_address" and
 * "consignee_phone" properties, the same keys the HTTP value provider in ConsigneeFillActivity
 * writes.
 */
package com.garbenor.waiqing.ui.report.order;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

public class ConsigneeDataContextCreator implements ValuesDataContextCreator{

	@Override
	public DataContext createDataContext(Propertys propertys) {
		ConsigneeFillActivity.Consignee consignee = new ConsigneeFillActivity.Consignee(propertys.getStringValue("consignee"), 
				propertys.getStringValue("consignee_address"), propertys.getStringValue("consignee_phone"));
		String sShowString = consignee.getShowString();
		// The comma-joined display text fills both string arguments.
		return new DataContext(sShowString, sShowString, consignee);
	}

}
