/*
 * Builds a read-only goods row in code. It is a vertical white layout with three TextViews: the
 * name, a line with the unit price and amount, and the total price. Views are created once per
 * recycled row and found again by id on each bind. Labels and values come from the item's data
 * context. A non-empty "error" extra turns the amount part of the middle line red.
 */
package com.garbenor.waiqing.ui.report.order;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public class GoodsDetailViewProvider implements InfoItemAdapter.FillItemViewProvider,Version2ViewWrapperProvider.Version2TopItemProvider{

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem infoItem, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		// Each view gets a resource id so that later binds of a recycled row can find it with
		// findViewById.
		if(convertView == null){
			LinearLayout linearLayout = new LinearLayout(parent.getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(WUtils.dipToPixel(13), WUtils.dipToPixel(13),
					WUtils.dipToPixel(13), WUtils.dipToPixel(13));
			linearLayout.setBackgroundColor(Color.WHITE);
			convertView = linearLayout;
			TextView tvName = new TextView(parent.getContext());
			tvName.setId(R.id.tvName);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvName.setTextColor(WUtils.getColor(R.color.normal_black));
			linearLayout.addView(tvName);
			
			TextView tvSinglePrice = new TextView(parent.getContext());
			tvSinglePrice.setId(R.id.tvSinglePrice);
			tvSinglePrice.setTextColor(WUtils.getColor(R.color.gray));
			tvSinglePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = WUtils.dipToPixel(7);
			linearLayout.addView(tvSinglePrice, params);			
			
			TextView tvPrice = new TextView(parent.getContext());
			tvPrice.setId(R.id.tvPrice);
			tvPrice.setTextColor(Color.parseColor("#535353"));
			tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.topMargin = WUtils.dipToPixel(8);
			linearLayout.addView(tvPrice, params2);			
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvSinglePrice = (TextView) convertView.findViewById(R.id.tvSinglePrice);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);		
		
		tvName.setText(infoItem.mName);
		// Clearing first keeps a recycled row from showing the previous item's prices when this
		// item has no data context.
		tvSinglePrice.setText(null);
		tvPrice.setText(null);
		if(infoItem.mDataContext != null){
			// Custom labels from the data context win; an empty or missing one falls back to the
			// default string resource.
			String sSinglePriceName = (String)infoItem.mDataContext.getValue("sin_price_name");
			if(TextUtils.isEmpty(sSinglePriceName)){
				sSinglePriceName = WUtils.getString(R.string.report_order_single_price);
			}
			String sAmountName = (String)infoItem.mDataContext.getValue("amount_name");
			if(TextUtils.isEmpty(sAmountName)){
				sAmountName = WUtils.getString(R.string.amount);
			}
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sSinglePriceName);
			stringBuilder.append(": ¥");
			// Without "sin_price" the segment ends at "¥" with no number.
			DataContext sin_price = (DataContext) infoItem.mDataContext.getValue("sin_price");
			if(sin_price != null){
				stringBuilder.append(sin_price.showString);
			}
			String sError = (String) infoItem.getExtraValue("error");
			// start of the highlighted amount part, 0 when there is no error
			int i = 0;
			if(!TextUtils.isEmpty(sError)){
				// The length here is never 0, because the label plus ": ¥" is non-empty, so i > 0
				// exactly when there is an error. For example, with "Price: ¥5" i is 9, and the
				// red span then covers "   Qty: 2", characters 9 to 18.
				i = stringBuilder.length();
			}
			stringBuilder.append("   ").append(sAmountName).append(": ");
			stringBuilder.append(infoItem.mInfo);
			if(i > 0){
				stringBuilder.setSpan(new ForegroundColorSpan(WUtils.getColor(R.color.red_light)), 
						i, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvSinglePrice.setText(stringBuilder);
			DataContext price = (DataContext) infoItem.mDataContext.getValue("price");
			if(price != null){
				// The total line stays empty unless a "price" context exists.
				tvPrice.setText("¥" + price.showString);
			}
		}
		return convertView;
	}
	
	@Override
	public boolean hasTopGraySeperator() {
		return false;
	}
}
