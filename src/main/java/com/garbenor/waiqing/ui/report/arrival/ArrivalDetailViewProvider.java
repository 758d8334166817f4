/*
 * Builds the goods row of the arrival detail screen: a white vertical layout with the goods name,
 * a line of order and arrival counts, an arrival time line and an inflated horizontal line. The
 * views are created in code the first time and reused afterwards, with each text view found by id.
 * The values come from the DataContext that ArrivalDetailActivity fills under its OrderCount,
 * ArrivalCount and ArrivalTime keys.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.content.Context;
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

public class ArrivalDetailViewProvider implements InfoItemAdapter.FillItemViewProvider,
												Version2ViewWrapperProvider.Version2TopItemProvider{

	@Override
	public boolean hasTopGraySeperator() {
		return false;
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,final ViewGroup parent, InfoItemAdapter infoItemAdapter) {
		// Views are built only when there is nothing to recycle; the ids set here let the lookups
		// below find them again in a reused row.
		if(convertView == null){
			Context context = parent.getContext();
			LinearLayout llRoot = new LinearLayout(parent.getContext());
			llRoot.setOrientation(LinearLayout.VERTICAL);
			llRoot.setPadding(WUtils.dipToPixel(13),WUtils.dipToPixel(13),WUtils.dipToPixel(13),0);
			llRoot.setBackgroundColor(Color.WHITE);

			TextView tvName = new TextView(parent.getContext());
			tvName.setId(R.id.tvName);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
			tvName.setTextColor(WUtils.getColor(R.color.normal_black));
			llRoot.addView(tvName);

			TextView tvNum = new TextView(parent.getContext());
			tvNum.setId(R.id.tvNum);
			tvNum.setTextColor(WUtils.getColor(R.color.gray));
			tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = WUtils.dipToPixel(7);
			llRoot.addView(tvNum,lp);
			
			TextView tvArrivalTime = new TextView(parent.getContext());
			tvArrivalTime.setId(R.id.tvArrivalTime);
			tvArrivalTime.setTextColor(WUtils.getColor(R.color.gray));
			tvArrivalTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = WUtils.dipToPixel(8);
			lp.bottomMargin = WUtils.dipToPixel(8);
			llRoot.addView(tvArrivalTime,lp);
			
			WUtils.inflate(context,R.layout.gen_horizontal_line,llRoot);
			
			convertView = llRoot;
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvNum = (TextView) convertView.findViewById(R.id.tvNum);
		TextView tvArrivalTime = (TextView) convertView.findViewById(R.id.tvArrivalTime);
		
		tvName.setText(item.mName);
		
		// The order label is always written, even when the order count is empty.
		StringBuilder sb = new StringBuilder(WUtils.getString(R.string.report_arrival_order_number)).append(": ");
		DataContext dataContext = item.mDataContext;
		// Without a DataContext, tvNum and tvArrivalTime are left as they were, so a recycled row
		// keeps the previous item's text.
		if(dataContext != null){
			String orderCount = (String)dataContext.getValue(ArrivalDetailActivity.OrderCount);
			if(!TextUtils.isEmpty(orderCount)){
				// For example, an order count of "2.0" and an arrival count of "1.0" produce the
				// order label, ": 2.0", six spaces, then the arrival label and ": 1.0".
				sb.append(orderCount);
			}
			
			String arrivalCount = (String)dataContext.getValue(ArrivalDetailActivity.ArrivalCount);
			// The arrival part, along with its six-space gap, is appended only when an arrival
			// count is present.
			if(!TextUtils.isEmpty(arrivalCount)){
				sb.append("      ").append(WUtils.getString(R.string.report_arrival_arrival_number))
				        		  .append(": ")
				        		  .append(arrivalCount);
			}
			tvNum.setText(sb.toString());
			
			String arrivalTime = (String)dataContext.getValue(ArrivalDetailActivity.ArrivalTime);
			// An empty arrival time clears tvArrivalTime's text.
			if(!TextUtils.isEmpty(arrivalTime)){
				tvArrivalTime.setText(WUtils.getString(R.string.report_arrival_arrival_time) + ": " + arrivalTime);
			}else{
				tvArrivalTime.setText("");
			}
		}
		return convertView;
	}
}
