/*
 * Builds the goods row view on the product-date detail screen. New rows are a padded white
 * vertical layout with a name line and a gray info line, created in code. Each call fills the name
 * and builds the info text from the item's date_count and date_time values. The provider also
 * tells its wrapper that no gray separator goes above the row.
 */
package com.garbenor.waiqing.ui.report.date;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class DateDetailViewProvider implements InfoItemAdapter.FillItemViewProvider,Version2ViewWrapperProvider.Version2TopItemProvider{

	@Override
	public View getView(int i, InfoItemAdapter.InfoItem infoItem, View convertView,
			ViewGroup viewGroup, InfoItemAdapter infoItemAdapter) {
		// The views are created only for new rows. Setting the ids lets the findViewById calls
		// below work for both new and recycled views.
		if(convertView == null){
			LinearLayout layout = new LinearLayout(viewGroup.getContext());
			convertView = layout;
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(WUtils.dipToPixel(13), WUtils.dipToPixel(13), WUtils.dipToPixel(13), WUtils.dipToPixel(13));
			
			layout.setBackgroundColor(Color.WHITE);
			
			TextView tvName =  new TextView(viewGroup.getContext());
			tvName.setId(R.id.tvName);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			tvName.setTextColor(WUtils.getColor(R.color.normal_black));
			layout.addView(tvName);
			
			TextView tvInfo =  new TextView(viewGroup.getContext());
			tvInfo.setId(R.id.tvInfo);
			tvInfo.setTextColor(WUtils.getColor(R.color.gray));
			tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.topMargin = WUtils.dipToPixel(7);
			layout.addView(tvInfo,llp);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
		tvName.setText(infoItem.mName);
		// With count "5" and a formatted date, the text reads: amount label, ":  5", four spaces,
		// product-date label, ":  ", then the date. With neither value set, only the amount label
		// remains.
		StringBuilder sb = new StringBuilder(WUtils.getString(R.string.amount));
		DataContext dc = infoItem.mDataContext;
		// When the item has no data context, tvInfo is left as it is, so a recycled view keeps its
		// previous info text.
		if(dc != null){
			String date_count = (String) dc.getValue("date_count");
			if(!TextUtils.isEmpty(date_count)){
				sb.append(":  ").append(date_count);
			}
			String date_time = (String) dc.getValue("date_time");
			if(!TextUtils.isEmpty(date_time)){
				sb.append("    ").append(WUtils.getString(R.string.report_date_product_date))
					.append(":  ").append(date_time);
			}
			tvInfo.setText(sb.toString());
		}
		return convertView;
	}

	@Override
	public boolean hasTopGraySeperator() {
		return false;
	}

}
