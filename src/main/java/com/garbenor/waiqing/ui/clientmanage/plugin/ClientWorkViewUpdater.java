/*
 * Renders one row showing how often a client work item was done and when it was last done, with
 * visibility and colour chosen by the current sort id. The caller registers visible and
 * highlighted sort ids through the chained add methods. onCreateView inflates the row layout, and
 * onUpdateView fills it from the item properties under the two configured keys. Highlighting
 * applies only when a non-empty sort id is in the highlight list.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientWorkViewUpdater implements ViewUpdater{
	/**
	 * Sort ids under which the row text is emphasised; a null or empty sort id never highlights.
	 */
	private List<String> mHighlightSortIds = new ArrayList<String>();
	/**
	 * Sort ids under which the row is shown; a non-empty sort id outside this list hides the row.
	 */
	private List<String> mShowSortIds = new ArrayList<String>();
	
	private int mIcon;
	private String mWorkNumKey;
	private String mWorkLastTimeKey;
	private String mWorkName;
	
	public ClientWorkViewUpdater(int icon,String workNumKey,String workLastTimeKey,String workName){
		mWorkNumKey = workNumKey;
		mWorkLastTimeKey = workLastTimeKey;
		mWorkName = workName;
		mIcon = icon;
	}
	
	public ClientWorkViewUpdater addShowSortId(String id){
		mShowSortIds.add(id);
		return this;
	}
	
	public ClientWorkViewUpdater addHighlightSortId(String id){
		mHighlightSortIds.add(id);
		return this;
	}

	@Override
	public View onCreateView(ViewUpdaterManager viewBuilder) {
		return SystemUtils.inflate(viewBuilder.getContext(), R.layout.clientmanage_list_work);
	}

	@Override
	public void onUpdateView(ViewUpdaterManager viewBuilder, View view) {
		String sortId = (String) viewBuilder.getObject();
		// A null or empty sort id always shows the row. Visibility is reset to VISIBLE below
		// because an earlier update may have hidden the same view.
		if(!TextUtils.isEmpty(sortId) && !mShowSortIds.contains(sortId)){
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		BaseItem item = (BaseItem) viewBuilder.getItem();
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
		tvNum.setCompoundDrawablesWithIntrinsicBounds(mIcon, 0, 0, 0);
		
		SpannableStringBuilder sb;
		int num = item.mPropertys.getIntValue(mWorkNumKey);
		sb = new SpannableStringBuilder(String.valueOf(num));
		sb.append(WUtils.getString(R.string.ci)).append(mWorkName);
		
		if(num > 0){
			// Text colour is set on every path, so a view updated again does not keep the colour
			// of its previous state.
			SystemUtils.setTextColorResId(tvNum, R.color.gray);
			long lastTime = item.mPropertys.getLongValue(mWorkLastTimeKey);
			if(lastTime > 0){
				sb.append(",  ");
				int len;
				// The value is scaled by 1000 before the date checks, matching the current time
				// divided by 1000 below; so the property is read as seconds, e.g. 1000 becomes
				// 1000000.
				lastTime = lastTime * 1000;
				if(DateUtils.isToday(lastTime)){
					len = sb.length();
					sb.append(WUtils.getString(R.string.today)+WUtils.getString(R.string.clientmanage_yi)+mWorkName);
					if(isHighlight(sortId)){
						sb.setSpan(WUtils.buildForegroundColorSpan(R.color.green), len, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}else{
					int days = TimeUtils.getDisDays(WUtils.getDayZeroClockSecond(lastTime), XApplication.getFixSystemTime()/1000);
					// A day distance of zero or less, e.g. for a timestamp later than now, is
					// shown as 1 day.
					if(days <= 0){
						days = 1;
					}
					sb.append(days+WUtils.getString(R.string.ri)+WUtils.getString(R.string.clientmanage_wei)+mWorkName);
				}
			}
		}else{
			// With no work done the count turns orange only for a highlighted sort id, and no
			// last-time text is added.
			if(isHighlight(sortId)){
				SystemUtils.setTextColorResId(tvNum, R.color.orange);
			}else{
				SystemUtils.setTextColorResId(tvNum, R.color.gray);
			}
		}
		tvNum.setText(sb);
	}
	
	private boolean isHighlight(String sortId){
		if(!TextUtils.isEmpty(sortId)){
			return mHighlightSortIds.contains(sortId);
		}
		return false;
	}

}
