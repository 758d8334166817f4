package com.garbenor.waiqing.ui.a.fieldsitem.dialog;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * The title row of a dialog-style fill screen: shows the item's name
 */
public class DialogTitleViewProvider implements InfoItemAdapter.FillItemViewProvider{

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			TextView tv = new TextView(parent.getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(WUtils.getColor(R.color.normal_black));
			tv.setGravity(Gravity.CENTER);
			int padding = WUtils.dipToPixel(14);
			tv.setPadding(padding, padding, padding, padding);
			WUtils.setTextViewBold(tv);
			convertView = tv;
		}
		((TextView)convertView).setText(item.mName);
		return convertView;
	}
	
	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
