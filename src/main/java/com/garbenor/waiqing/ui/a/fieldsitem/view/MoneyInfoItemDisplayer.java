package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Shows money as "¥0.00"
 */
public class MoneyInfoItemDisplayer implements InfoItemAdapter.InfoItemDisplayer{
	
	public static String formatCostShow(String cost){
		if(TextUtils.isEmpty(cost)){
			return "";
		}
		return WUtils.MONEY_FLAG + WUtils.formatPrice(cost);
	}

	@Override
	public boolean displayInfo(TextView textView, CharSequence text, InfoItem item) {
		textView.setText(formatCostShow(text == null ? null : text.toString()));
		return true;
	}
}
