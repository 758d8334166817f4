package com.garbenor.waiqing.ui.a.fieldsitem.dataconvert;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.math.BigDecimal;

/**
 * Sends the amount under the field's name (in a detail group, its id without the group's prefix) with two decimals; empty sends 0
 */
public class MoneyFillDataContextHttpValueProvider implements FillActivity.FillDataContextHttpValueProvider{

	@Override
	public void onBuildFillHttpValue(String id, DataContext dc, Propertys dest) {
		String value = dc == null ? null : dc.getId();
		BigDecimal money;
		try{
			money = TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
		}catch(NumberFormatException e){
			money = BigDecimal.ZERO;
		}
		dest.put(id.substring(id.indexOf("-") + 1), money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
	}
}
