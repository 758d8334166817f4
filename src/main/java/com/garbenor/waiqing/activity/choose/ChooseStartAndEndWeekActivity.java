/*
 * Week variant of the start/end picker: each side is chosen as a whole week through a week dialog,
 * with no time-of-day step. The maximum is the last day of the current week. A picked start is
 * stored directly, while a picked end is first pushed to the last millisecond of its day. When the
 * result is built, a missing start falls back to the current week's first day and the end is
 * snapped to its week's last day. Rows and the result description use week formatting.
 */
package com.garbenor.waiqing.activity.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class ChooseStartAndEndWeekActivity extends ChooseStartAndEndMonthActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Overrides any maximum set by the parent so neither side can go past the current week;
		// the value is in milliseconds, as the date dialog expects.
		mMaxTime = DateUtils.getWeekLastDay(XApplication.getFixSystemTime());
	}
	
	@Override
	protected void onInitInfoItem() {
		// Each row shows the week of the day after the stored time, not of the stored time itself.
		if (mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.start_time, 
					TimeUtils.getWeekTimeFormat(DateUtils.getTimeNextDay(mStartTime * 1000)));
		}
		if (mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.end_time, 
					TimeUtils.getWeekTimeFormat(DateUtils.getTimeNextDay(mEndTime * 1000)));
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar c) {
		mCalendarChoose = c;
		InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) getTag();
		if (item.equalTextId(R.string.start_time)){
			mStartTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.start_time), 
					TimeUtils.getWeekTimeFormat(
							DateUtils.getTimeNextDay(mStartTime * 1000)));
		}else if (item.equalTextId(R.string.end_time)){
			// mCalendarChoose is the same object as c, so this end-of-day shift is what gets
			// stored in mEndTime.
			c.setTimeInMillis(getLastMillisSecond(c.getTimeInMillis()));
			mEndTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.end_time), 
					TimeUtils.getWeekTimeFormat(DateUtils.getTimeNextDay(mEndTime * 1000)));
		}
		updateFinishView();
	}
	
	@Override
	public void showDatePicker(long c,long maxTime,long minTime){
		WeekDialogProxy.OnDateSetListener callBack = new WeekDialogProxy.OnDateSetListener() {
			@Override
			public void DateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth,int weekOfYear) {
				// Only the year and monthOfYear from the dialog are used to work out the week's
				// time; the day and weekOfYear are ignored.
				long weekTime = TimeUtils.getWeekTimeMillis(year, monthOfYear);
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(weekTime);
				onDateChooseResult(mCalendar);
			}
		};
		Calendar mCalendar = DateUtils.ThreadLocalCalendar.get();
		mCalendar.setTimeInMillis(c);
		WeekDialogProxy datedialog = new WeekDialogProxy(this,mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH),callBack);

		// Non-positive bounds are skipped, so 0 leaves that side of the dialog unbounded.
		if (maxTime > 0){
			datedialog.setMaxDate(maxTime);
		}
		if (minTime > 0){
			datedialog.setMinDate(minTime);
		}
		datedialog.show();
	}
	
	@Override
	protected void onFixEndTime() {
		super.onFixEndTime();
		
		// Replaces the parent's Long.MAX_VALUE marker with the end of the current week, converted
		// from milliseconds to seconds.
		mEndTime = mMaxTime / 1000;
	}
	
	@Override
	protected void onBuildFinishData() {
		Intent it = new Intent();
		if (mStartTime == 0){
			// With no start chosen, the range begins on the current week's first day.
			mStartTime = DateUtils.getWeekFirstDay(XApplication.getFixSystemTime()) / 1000;
		}
		// The end is snapped to the last day of whichever week contains it. Unlike the parent, the
		// incoming extras are not copied into the result.
		mEndTime = DateUtils.getWeekLastDay(mEndTime * 1000) / 1000;
		it.putExtra("result", new DataContext("time", 
				TimeUtils.getWeekStartToEndTimeDesc(mStartTime, mEndTime))
					.setStartAndEndTime(mStartTime, mEndTime));
		setResult(Activity.RESULT_OK, it);
	}
}
