/*
 * Builds map marker views for arrival distribution entries. Each builder makes either a
 * single-point image or a group-count label, styled with resources from the given
 * DistributionColorTypeProvider. addContainer then stacks a white order-count label above that
 * view. In the selected variants, clicked chooses the click-select image over the plain select
 * image.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.map.DistributionColorTypeProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ArrivalDistributionTypeMarkerViewProvider {

	public View onBuildSingleMarkerView(DistributionColorTypeProvider provider ,Context context,ArrivalDistribution deli){
		ImageView iv = new ImageView(context);
		iv.setImageResource(provider.mapSingleRes);
		return addContainer(iv,context,deli);
	}
	
	public View onBuildSingleSelectMarkerView(DistributionColorTypeProvider provider,Context context,ArrivalDistribution deli,boolean clicked){
		ImageView iv = new ImageView(context);
		iv.setImageResource(clicked ? provider.mapSingleResClickSelect : provider.mapSingleResSelect);
		return addContainer(iv,context,deli);
	}
	
	public View onBuildGroupMarkerView(DistributionColorTypeProvider provider,Context context,ArrivalDistribution deli){
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		// With no unit given, the size is in scaled pixels, like the 12sp order label.
		tv.setTextSize(15);
		tv.setBackgroundResource(provider.mapGroupRes);
		tv.setGravity(Gravity.CENTER);
		// String.valueOf shows a null group_count as "null".
		tv.setText(String.valueOf(deli.group_count));
		return addContainer(tv, context,deli);
	}
	
	public View onBuildGroupSelectMarkerView(DistributionColorTypeProvider provider,Context context,ArrivalDistribution deli,boolean clicked){
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setBackgroundResource(provider.mapGroupResSelect);
		// Unlike the unselected group marker, the text is centered only horizontally and pushed
		// down by 24dp of top padding inside the selected background.
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setPadding(0, WUtils.dipToPixel(24), 0, 0);
		tv.setText(String.valueOf(deli.group_count));
		return addContainer(tv, context,deli);
	}
	
	/**
	 * The order-count label is added first, so it appears above the marker view. Its text is the
	 * report_arrival_distribution_unit_dingdan string formatted with order_count.
	 */
	private View addContainer(View v,Context context,ArrivalDistribution deli){
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvAddress = new TextView(context);
		tvAddress.setGravity(Gravity.CENTER);
		tvAddress.setText(WUtils.getString(R.string.report_arrival_distribution_unit_dingdan, deli.order_count));
		tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvAddress.setTextColor(Color.WHITE);
		tvAddress.setBackgroundResource(R.drawable.map_visit_blue);
		ll.addView(tvAddress);
		
		ll.addView(v);
		return ll;
	}
}
