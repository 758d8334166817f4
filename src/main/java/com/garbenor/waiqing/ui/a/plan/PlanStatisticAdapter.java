/*
 * Shows one plan summary as a single fixed row: the constructor inflates the layout once and binds
 * the annotated views, getView hands back that same view for any position, and setStatistic fills
 * it from a PlanStatistic. The row shows a date label, a leader marker, a circular completion
 * ring, a deleted-count line and a finish-info sentence whose string resource callers can swap
 * before filling.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PlanStatisticAdapter extends HideableAdapter{

	protected View mConvertView;
	@ViewInject(idString="ivFinishNum")
	protected ImageView mImageViewFinishNum;
	@ViewInject(idString="tvFinishNum")
	protected TextView mTextViewFinishNum;
	@ViewInject(idString="tvTime")
	protected TextView mTextViewTime;
	@ViewInject(idString="tvDeleteNum")
	protected TextView mTextViewDeleteNum;
	@ViewInject(idString="viewLeader")
	protected View mViewLeader;
	@ViewInject(idString="tvFinishInfo")
	protected TextView mTextViewFinishInfo;
	
	/**
	 * Formatted with plan_num then complete_num, so a replacement resource must take those two
	 * arguments in that order.
	 */
	private int mFinishInfoResId = R.string.visit_plan_finish_info;
	
	public PlanStatisticAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.planvisit_section_adapter_statistic);
		// Must run before any view field is used; the next line already dereferences mViewLeader.
		FinalActivity.initInjectedView(this, PlanStatisticAdapter.class, mConvertView);
		mViewLeader.setVisibility(View.GONE);
	}
	
	/**
	 * Returns this so it can be chained after the constructor; it only takes effect on the next
	 * setStatistic call.
	 */
	public PlanStatisticAdapter setFinishInfoResId(int resId){
		mFinishInfoResId = resId;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	/**
	 * A null statistic leaves the row as it was. With no time range the label reads as today's
	 * plan. A one-day range reads as today or that day. Otherwise it becomes "start~end", and each
	 * end carries the year only when it falls outside the current year. For example, a start this
	 * year and an end next year gives a short start and a year-qualified end. DateUtils gets
	 * milliseconds, while DateFormatUtils.format gets the raw value.
	 */
	public void setStatistic(PlanStatistic ps){
		if(ps != null){
			if (ps.time_range==null) {
				mTextViewTime.setText(R.string.plan_today);
			}else{
				if(ps.isDayPlan()){
					if(DateUtils.isToday(ps.time_range.start_time*1000L)){
						mTextViewTime.setText(R.string.plan_today);
					}else{
						mTextViewTime.setText(R.string.Plan_that_day);
					}
				}else{
					String start = null;
					if(DateUtils.isInCurrentYear(ps.time_range.start_time*1000L)){
						start = DateFormatUtils.format(ps.time_range.start_time, DateFormatUtils.getDotMd());
					}else{
						start = DateFormatUtils.format(ps.time_range.start_time, DateFormatUtils.getDotYMd());
					}
					String end = null;
					if(DateUtils.isInCurrentYear(ps.time_range.end_time*1000L)){
						end = DateFormatUtils.format(ps.time_range.end_time, DateFormatUtils.getDotMd());
					}else{
						end = DateFormatUtils.format(ps.time_range.end_time, DateFormatUtils.getDotYMd());
					}
					mTextViewTime.setText(start+"~"+end);
				}
			}
			// The marker shows for any non-empty value other than "0", for example "1"; null, ""
			// and "0" hide it.
			if (!TextUtils.isEmpty(ps.is_leader)&&!"0".equals(ps.is_leader)) {
				mViewLeader.setVisibility(View.VISIBLE);
			}else{
				mViewLeader.setVisibility(View.GONE);
			}
			WUtils.setCircleProgress(mImageViewFinishNum, mTextViewFinishNum, WUtils.dipToPixel(5), ps.complete_num, ps.plan_num);
			// The deleted line is hidden for zero or negative counts, so a reused row does not
			// keep showing an old count.
			if(ps.del_num > 0){
				mTextViewDeleteNum.setText(WUtils.getString(R.string.visit_plan_delete_info, ps.del_num));
				mTextViewDeleteNum.setVisibility(View.VISIBLE);
			}else{
				mTextViewDeleteNum.setVisibility(View.GONE);
			}
			mTextViewFinishInfo.setText(WUtils.getString(mFinishInfoResId, ps.plan_num,ps.complete_num));
		}
	}
	
	@Override
	public boolean isEmpty() {
		return true;
	}

}
