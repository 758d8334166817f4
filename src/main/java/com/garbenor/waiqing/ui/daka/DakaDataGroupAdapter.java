/*
 * Grouped list adapter for attendance data. The constructor maps type codes 1 to 8 to circle
 * drawables, findIndex looks up a group's position by name, and setInfoAndIcon builds each group's
 * label from its name, count and duration.
 */
package com.garbenor.waiqing.ui.daka;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.waiqing.R;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

public class DakaDataGroupAdapter extends SimpleDataGroupAdapter<DataItem, DataGroup>{
	
	public DakaDataGroupAdapter(){
		addTypeInfo(1, R.drawable.adnim_circle_blue,true);
		addTypeInfo(2,R.drawable.adnim_circle_blue,true);
		
		addTypeInfo(3, R.drawable.adnim_circle_purple);
		addTypeInfo(4, R.drawable.adnim_circle_purple);
		
		addTypeInfo(5, R.drawable.adnim_circle_red);
		
		addTypeInfo(6, R.drawable.adnim_circle_orange);
		addTypeInfo(7, R.drawable.adnim_circle_orange);
		
		addTypeInfo(8, R.drawable.adnim_circle_blue);
	}
	
	/**
	 * isFindItem always answers false, so only groups can match, and only by an exact name. A null
	 * name matches a group whose name is null.
	 */
	public int findIndex(final String name){
		return getPosition(new DataGroupAdapter.ItemFinder<DataGroup, DataItem>() {
			
			@Override
			public boolean isFindItem(DataItem item) {
				return false;
			}
			
			@Override
			public boolean isFindGroup(DataGroup group) {
				return TextUtils.equals(group.name, name);
			}
		});
	}

	@Override
	public void setInfoAndIcon(TextView tvInfo, ImageView imgIcon,
			DataGroup group, int position, boolean isExpand) {
		super.setInfoAndIcon(tvInfo, imgIcon, group, position, isExpand);
		StringBuilder sb = new StringBuilder();
		// For a group named "Late" with time_num 3, this gives "Late(3" plus the ci string. A
		// positive duration adds a comma, the total_gong string and the formatted time before the
		// closing ")".
		sb.append(group.name).append("(")
		.append(group.time_num).append(WUtils.getString(R.string.ci));
		if(group.duration > 0){
			String time = TimeUtils.getDisTimeShow(group.duration, false, true);
			sb.append(",").append(WUtils.getString(R.string.total_gong)).append(time);
		}
		sb.append(")");
		tvInfo.setText(sb.toString());
	}

	
}
