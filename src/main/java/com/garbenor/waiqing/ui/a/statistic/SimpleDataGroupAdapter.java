/*
 * Builds group header views for a DataGroupAdapter: an icon, text of the form "name(count)" and an
 * optional collapse arrow. Colour and icon come from a name-to-colour map once any addNameInfo
 * call has switched to name mode; otherwise they come from a per-type TitleInfo, with an orange
 * circle as the default. setInfoAndIcon builds the text and offers onSetInfo as a hook for
 * subclasses to write their own count. In tab mode the icon is hidden and the text is drawn gray.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class SimpleDataGroupAdapter<Item,Group extends SimpleDataGroup<Item>> extends DataGroupAdapter<Item, Group> {

	private SparseArray<TitleInfo> mMapTypeToTitleInfo = new SparseArray<TitleInfo>();
	private HashMap<String, Integer> mMapNameToColor = new HashMap<String, Integer>();
	/**
	 * Set by addNameInfo; from then on every header looks up its colour by name and ignores the
	 * type map.
	 */
	private boolean mUseName;
	private boolean mUseNum;
	private boolean mIsTab = true;
	
	public SimpleDataGroupAdapter(){
		
	}
	
	public SimpleDataGroupAdapter addTypeInfo(int type,int iconResId){
		mMapTypeToTitleInfo.put(type, new TitleInfo(iconResId));
		return this;
	}
	public SimpleDataGroupAdapter addTypeInfo(int type,int iconResId,boolean timenum){
		mMapTypeToTitleInfo.put(type, new TitleInfo(iconResId,timenum));
		return this;
	}
	
	public SimpleDataGroupAdapter addNameInfo(String name,int color){
		mUseName = true;
		mMapNameToColor.put(name, color);
		return this;
	}
	
	public SimpleDataGroupAdapter setUseNum(boolean use){
		mUseNum = use;
		return this;
	}
	
	@Override
	public View getGroupHeadView(Group group, int position, View view, ViewGroup parent) {
		if(view == null){
			view = SystemUtils.inflate(parent.getContext(), R.layout.common_statistic_adapter_data_group);
			if(mIsTab){
				// Set only at inflation, since recycled headers keep these settings.
				view.setMinimumHeight(WUtils.dipToPixel(30));
				view.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
			}
		}
		ImageView ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
		TextView tvInfo = (TextView)view.findViewById(R.id.tvInfo);
		ImageView ivArrow = (ImageView)view.findViewById(R.id.ivArrow);
		
		
		if(mUseName){
			// Stores the colour on the group as a hex string without '#'; 0xFF3795DD, for example,
			// becomes "ff3795dd", which setInfoAndIcon prefixes with '#' to parse back as ARGB.
			group.color = Integer.toHexString(mMapNameToColor.get(group.name));
			setInfoAndIcon(tvInfo,ivIcon, group, 0,false);
		}else{
			TitleInfo titleInfo = mMapTypeToTitleInfo.get(group.type);
			if(titleInfo != null){
				setInfoAndIcon(tvInfo,ivIcon, group, titleInfo.iconId,titleInfo.onlyTimeNum);
			}else{
				setInfoAndIcon(tvInfo,ivIcon, group, R.drawable.adnim_circle_orange,false);
			}
		}
		// The arrow shows only when a subclass overrides isCollapseGroup: down for a collapsed
		// group, up otherwise.
		if(this.isCollapseGroup()){
			ivArrow.setVisibility(View.VISIBLE);
			if(isCollapse(group))
				ivArrow.setImageResource(R.drawable.tour_note_down);
			else
				ivArrow.setImageResource(R.drawable.tour_note_up);
		}else{
			ivArrow.setVisibility(View.GONE);
		}
		return view;
	}

	public void setInfoAndIcon(TextView tvInfo,ImageView ivIcon,Group report,int iconResId,boolean timnum){
		StringBuffer sb = new StringBuffer();
		sb.append(report.name).append("(");
		// A subclass that appends its own count and returns true skips every default count below;
		// the closing parenthesis is still added.
		if(!onSetInfo(tvInfo,sb, report)){
			if(mUseNum){
				sb.append(report.num).append(WUtils.getString(R.string.ren));
			}else{
				// Time-count mode formats person_num into the person_time_num string and adds no
				// ren suffix.
				if(timnum){
					sb.append(XApplication.getApplication().getString(R.string.person_time_num, report.person_num));
				}else{
					// For example, time_num "5" with person_num 3 gives the person_time_num string
					// formatted with "5", then "/3", then the ren string.
					if(TextUtils.isEmpty(report.time_num)){
						sb.append(report.person_num);
					}else{
						sb.append(XApplication.getApplication().getString(R.string.person_time_num, report.time_num))
						.append("/")
						.append(report.person_num);
					}
					sb.append(WUtils.getString(R.string.ren));
				}
			}
		}
		sb.append(")");
		
		tvInfo.setText(sb.toString());
		
		if(mIsTab){
			// INVISIBLE rather than GONE, so the icon keeps its space and the text of every header
			// starts at the same place.
			ivIcon.setVisibility(View.INVISIBLE);
			SystemUtils.setTextColorResId(tvInfo, R.color.gray);
		}else{
			ivIcon.setVisibility(View.VISIBLE);
			if(report.color == null){
				ivIcon.setImageResource(iconResId);
			}else{
				int color = WUtils.safeParseColor("#" + report.color);
				tvInfo.setTextColor(color);
				ivIcon.setImageDrawable(new HollowCircleDrawable(color));
			}
		}
		
	}
	
	public boolean onSetInfo(TextView tvInfo,StringBuffer sb,Group report){
		return false;
	}
	
	@Override
	public boolean isCollapseGroup() {
		return false;
	}
	
	private static class TitleInfo{
		int iconId;
		/**
		 * When true, the header count is only person_num formatted through person_time_num.
		 */
		boolean onlyTimeNum;
		
		public TitleInfo(int iconId) {
			this.iconId = iconId;
		}
		public TitleInfo(int iconId,boolean onlytimenum) {
			this.iconId = iconId;
			this.onlyTimeNum = onlytimenum;
		}
	}
}
