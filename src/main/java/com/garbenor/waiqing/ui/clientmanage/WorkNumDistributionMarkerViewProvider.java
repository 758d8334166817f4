/*
 * Adds a visit-count badge above the marker views that the parent distribution provider builds.
 * Each of the four build hooks (single or group, plain or selected) takes the parent's view and
 * passes it to wrapView with its own negative top margin: 8, 3, 6 or 2 dp. That margin pulls the
 * marker up so it overlaps the bottom of the badge. When an item's visit_count property is 0 or
 * less, the parent's view is returned as is and no badge appears.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.DistributionColorTypeProvider;
import com.garbenor.waiqing.map.SimpleDistributionTypeMarkerViewProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class WorkNumDistributionMarkerViewProvider extends SimpleDistributionTypeMarkerViewProvider<DistributionCompany>{
	
	/**
	 * String resource id whose text precedes the count in the badge, with the ci string appended
	 * after the number.
	 */
	private int mVisitTextId;
	
	public WorkNumDistributionMarkerViewProvider(int visitTextId){
		mVisitTextId = visitTextId;
	}
	
	@Override
	public View onBuildSingleMarkerView(
			DistributionColorTypeProvider colorTypeProvider,
			Context context, DistributionCompany item) {
		return wrapView(super.onBuildSingleMarkerView(colorTypeProvider, context, item),item,-WUtils.dipToPixel(8));
	}

	@Override
	public View onBuildSingleSelectMarkerView(
			DistributionColorTypeProvider colorTypeProvider,
			Context context, DistributionCompany item, boolean selected) {
		return wrapView(super.onBuildSingleSelectMarkerView(colorTypeProvider, context, item, selected),item,-WUtils.dipToPixel(3));
	}

	@Override
	public View onBuildGroupMarkerView(
			DistributionColorTypeProvider colorTypeProvider,
			Context context, DistributionCompany item) {
		return wrapView(super.onBuildGroupMarkerView(colorTypeProvider, context, item),item,-WUtils.dipToPixel(6));
	}

	@Override
	public View onBuildGroupSelectMarkerView(
			DistributionColorTypeProvider colorTypeProvider,
			Context context, DistributionCompany item, boolean selected) {
		return wrapView(super.onBuildGroupSelectMarkerView(colorTypeProvider, context, item, selected),item,-WUtils.dipToPixel(2));
	}

	/**
	 * Stacks a badge above the marker in a vertical, horizontally centred LinearLayout. For
	 * example, visit_count 5 gives the text of mVisitTextId, then "5", then the ci string, in
	 * white 11sp text with 3dp by 2dp padding.
	 */
	private View wrapView(View view,DistributionCompany company,int topMargin){
		int visitCount = company.getPropertys().getIntValue("visit_count");
		if(visitCount>0){
			Context context = view.getContext();
			
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
			TextView tvVisitCount = new TextView(context);
			tvVisitCount.setBackgroundResource(R.drawable.map_visit_state);
			tvVisitCount.setGravity(Gravity.CENTER);
			SystemUtils.setTextColorResId(tvVisitCount, R.color.white);
			tvVisitCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);;
			tvVisitCount.setText(context.getString(mVisitTextId)+visitCount+context.getString(R.string.ci));
			tvVisitCount.setPadding(WUtils.dipToPixel(3), WUtils.dipToPixel(2), WUtils.dipToPixel(3), WUtils.dipToPixel(2));;
			ll.addView(tvVisitCount,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// A negative value moves the marker up under the badge; a different value per marker
			// type lets each shape line up with the badge.
			lp.topMargin = topMargin;
			ll.addView(view,lp);
			return ll;
		}else{
			return view;
		}
	}
}
