/*
 * Copies the error fields and the old unit price between a DataContext and a Propertys in both
 * directions. transfer() makes the Propertys match the DataContext, removing keys whose value is
 * empty. setDataContext() copies back only the keys that the Propertys holds.
 */
package com.garbenor.waiqing.ui.report;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

public class GoodsDataContextPropertysTransfer {

	public static void transfer(DataContext dc,Propertys p){
		// A null DataContext leaves the Propertys unchanged.
		if(dc!=null){
			String error = (String) dc.getValue("error");
			if(TextUtils.isEmpty(error)){
				p.remove("error");
				p.remove("error_num");
			}else{
				p.put("error", error);
				// error_num is only copied together with a non-empty error, and it defaults to -1
				// when absent.
				p.put("error_num", dc.getDoubleValue("error_num", -1d));
			}
			
			String old_price = (String) dc.getValue("old_sin_price");
			if(TextUtils.isEmpty(old_price)){
				p.remove("old_sin_price");
			}else{
				p.put("old_sin_price", old_price);
			}
		}
	}
	
	public static void setDataContext(DataContext dc,Propertys p){
		if(p.hasValue("error")){
			dc.setValue("error", p.getStringValue("error"));
			dc.setValue("error_num", p.getDoubleValue("error_num", -1d));
		}
		if(p.hasValue("old_sin_price")){
			dc.setValue("old_sin_price", p.getStringValue("old_sin_price"));
		}
	}
}
