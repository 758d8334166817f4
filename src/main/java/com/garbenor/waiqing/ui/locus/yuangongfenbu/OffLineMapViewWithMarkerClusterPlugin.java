/*
 * Map marker plugin for the offline view that restricts clustering to subordinates whose status
 * type is "1". For a cluster with a single subordinate, it also stacks a small time-ago label
 * above the inherited marker view. The filter is installed once the plugin attaches to the map
 * activity, after the base class has attached.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class OffLineMapViewWithMarkerClusterPlugin extends MapViewWithMarkerClusterPlugin {
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// Only status type "1" passes; a null location returns false.
		setFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(0){

			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation l) {
				if(l instanceof LookSubordinatePlugin.SubordinateLocation){
					LookSubordinatePlugin.SubordinateLocation sub = l;
					return l != null && "1".equals(sub.subordinate.statu.type);
				}
				return false;
			}
			
		});
	}
	@Override
	protected View createMarkerView(MarkerClusterManager.MarkerCluster<LookSubordinatePlugin.SubordinateLocation> cluster) {
		View v = super.createMarkerView(cluster);
		LinearLayout container = new LinearLayout(mActivity);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setOrientation(LinearLayout.VERTICAL);
		// Only single-user clusters whose status asks for it get the label, since a multi-user
		// cluster has no one time to show; the inherited marker is added after the label so it
		// sits below it.
		if(cluster.includeUsers.size() == 1){
			if(cluster.showUser.subordinate.statu.showTimeAgo()){
				createTitle(container, cluster.showUser.subordinate.statu.getTimeAgo());
			}
		}
		container.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return container;
	}
	protected void createTitle(LinearLayout container,int timeago){
		FrameLayout box = new FrameLayout(mActivity);
		box.setBackgroundResource(R.drawable.track_map2_user_ab_min);
		TextView tvTitle = new TextView(mActivity);
		tvTitle.setText(getOffWorkTime(timeago));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		box.addView(tvTitle);
		LinearLayout.LayoutParams boxlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		boxlp.leftMargin
		= boxlp.rightMargin = SystemUtils.dipToPixel(mActivity, 3);
		// The negative bottom margin pulls the label 5dp down over the marker view, and the 3dp
		// side margins inset it from the container's edges.
		boxlp.bottomMargin = -SystemUtils.dipToPixel(mActivity, 5);
		container.addView(box,boxlp);
	}
	/**
	 * The input is in seconds, and zero gives an empty label. Below an hour it shows whole
	 * minutes, so 150 gives 2 and anything under 60 gives 0; from 3600 on it shows whole hours, so
	 * 7300 gives 2.
	 */
	protected String getOffWorkTime(int ago){
		if(ago == 0){
			return "";
		}
		if(ago < 3600){
			return WUtils.getString(R.string.locus_realtimereview_minuteago,ago/60);
		}else{
			return WUtils.getString(R.string.locus_realtimereview_hourago,ago/3600);
		}
	}
}
