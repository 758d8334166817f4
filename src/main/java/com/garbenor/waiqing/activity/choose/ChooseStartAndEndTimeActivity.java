/*
 * Lets the user pick a start and an end date-time from two list rows and returns them as a "time"
 * data context. Clicking a row stores it as the tag and opens a date picker bounded by the other
 * side, the minimum and the maximum. onDateChooseResult then opens a time picker and, on the same
 * day as the other side, caps its hours and minutes. onTimeChanged keeps those minute caps in line
 * as the hour moves. onTimeChooseResult merges the picked hour and minute into the picked date and
 * saves the result in seconds. finish writes the result only when onCheckBuildFinishData passes.
 */
package com.garbenor.waiqing.activity.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2InfoItemViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

public class ChooseStartAndEndTimeActivity extends PullToRefreshTabButtonActivity 
		implements net.simonvt.timepicker.TimePicker.OnTimeChangedListener{
	
	protected SectionAdapter mAdapter;
	
	/**
	 * Start and end are kept in seconds, and 0 means "not chosen yet".
	 */
	protected long mStartTime;
	protected long mEndTime;
	protected Calendar mCalendarChoose;
	/**
	 * Min and max bounds are in milliseconds and are compared directly with picker times; 0 is
	 * passed when no bound exists.
	 */
	protected long mMinTime;
	protected long mMaxTime;
	
	private Calendar mCalendarTemp;
	private TimePicker mTimePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableRefresh();
		findViewById(R.id.xscreen_view).setBackgroundColor(getResources().getColor(R.color.bg_color_version2));
		mMinTime = getIntent().getLongExtra("min_time", 0);
		
		DataContext dataContext = WUtils.getInputDataContext(this);
		// A context whose start and end are both 0 is treated as empty, so the rows keep no value.
		if (dataContext != null && (dataContext.getStartTime() != 0 || dataContext.getEndTime() != 0)){
			onInitData(dataContext);
		}
	}
	
	protected void onInitData(DataContext dataContext){
		mStartTime = dataContext.getStartTime();
		mEndTime = dataContext.getEndTime();
		// Long.MAX_VALUE is the open-ended marker written by onFixEndTime; it is turned back into
		// "no end chosen" so the row stays blank.
		if (mEndTime == Long.MAX_VALUE){
			mEndTime = 0;
		}
		onInitInfoItem();
	}
	
	protected void onInitInfoItem(){
		if (mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.start_time,
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYMdHm()));
		}
		if (mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.end_time,
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYMdHm()));
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = WUtils.getInputTitle(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new SectionAdapter();
		
		InfoItemAdapter infoItemAdapter = new InfoItemAdapter();
		infoItemAdapter.setDefaultViewProvider(new Version2InfoItemViewProvider());
		infoItemAdapter.setViewWrapperProvider(new Version2ViewWrapperProvider());
		infoItemAdapter.addItem(
				InfoItemAdapter.InfoItem.build(R.string.start_time)
					.showArrow(true));
		infoItemAdapter.addItem(
				InfoItemAdapter.InfoItem.build(R.string.end_time)
					.showArrow(true));
		
		mAdapter.addSection(infoItemAdapter);
		
		return mAdapter;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		
		// The clicked row is kept as the tag because the date and time callbacks read it to know
		// which side they are setting.
		setTag(item);
		if (item.equalTextId(R.string.start_time)){
			onShowStartTimeDialog();
		}else if (item.equalTextId(R.string.end_time)){
			onShowEndTimeDialog();
		}
	}
	
	protected void onShowStartTimeDialog(){
		Calendar c = Calendar.getInstance();
		if (mStartTime != 0){
			c.setTimeInMillis(mStartTime * 1000);
		}else{
			c.setTimeInMillis(System.currentTimeMillis());
		}
		
		if (mEndTime > 0){
			// end time within an hour of the min time: allow one more hour
			if (mEndTime * 1000 - mMinTime < 3600000){
				Calendar c2 = Calendar.getInstance();
				c2.setTimeInMillis(mEndTime * 1000);
				c2.add(Calendar.HOUR_OF_DAY, 1);
				showDatePicker(c.getTimeInMillis(), c2.getTimeInMillis(), mMinTime);
			}else{
				showDatePicker(c.getTimeInMillis(), mEndTime * 1000, mMinTime);
			}
		}else{
			// With no end chosen only mMaxTime limits the start; it is 0 unless a subclass sets
			// it.
			showDatePicker(c.getTimeInMillis(), mMaxTime, mMinTime);
		}
	}
	
	protected void onShowEndTimeDialog(){
		Calendar c = Calendar.getInstance();
		if (mEndTime != 0){
			c.setTimeInMillis(mEndTime * 1000);
		}else{
			c.setTimeInMillis(System.currentTimeMillis());
		}
		
		// The end may fall anywhere on the max day, and the end cannot precede the chosen start;
		// with no start the general minimum applies.
		showDatePicker(c.getTimeInMillis(), getLastMillisSecond(mMaxTime), mStartTime > 0 ? mStartTime * 1000 : mMinTime);
	}

	/**
	 * Returns the last millisecond of the same local calendar day, e.g. any time on a day maps to
	 * 23:59:59.999 of it. A 0 input returns 0, so "no bound" is preserved.
	 */
	protected long getLastMillisSecond(long time){
		if (time == 0){
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}
	
	@Override
	protected void onDateChooseResult(Calendar c) {
		super.onDateChooseResult(c);
		
		InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) getTag();
		if (item.equalTextId(R.string.start_time)){
			Calendar calendar = Calendar.getInstance();
			if (mStartTime != 0){
				calendar.setTimeInMillis(mStartTime * 1000);
			}else{
				calendar.setTimeInMillis(System.currentTimeMillis());
			}
			// Cleared so onTimeChanged ignores a picker that has no same-day limit.
			mTimePicker = null;
			
			int minHour = calendar.get(Calendar.HOUR_OF_DAY);
			TimePickerDialog dialog = showTimePicker(
					minHour, 
					calendar.get(Calendar.MINUTE), true);
			// Hour and minute caps apply only when the picked date is the end's day; on other days
			// any time is allowed.
			if (mEndTime != 0){
				if (DateUtils.isDateDayEqual(c.getTimeInMillis(),
						mEndTime * 1000)){
					//maxtime
					TimePicker timePicker = dialog.getTimePicker();
					calendar.setTimeInMillis(mEndTime * 1000);
					int maxHour = calendar.get(Calendar.HOUR_OF_DAY);
					timePicker.setMaxHour(maxHour);
					// The minute cap is applied now only when the picker opens at or past the end
					// hour; later hour changes are handled in onTimeChanged.
					if (minHour >= maxHour){
						timePicker.setMaxMinute(calendar.get(Calendar.MINUTE));
					}
					
					mTimePicker = timePicker;
					mTimePicker.setOnTimeChangedListener(this);
				}
			}
		}else if (item.equalTextId(R.string.end_time)){
			Calendar calendar = Calendar.getInstance();
			if (mEndTime != 0){
				calendar.setTimeInMillis(mEndTime * 1000);
			}else{
				calendar.setTimeInMillis(System.currentTimeMillis());
			}
			mTimePicker = null;
			
			int maxHour = calendar.get(Calendar.HOUR_OF_DAY);
			TimePickerDialog dialog = showTimePicker(maxHour, 
					calendar.get(Calendar.MINUTE), true);
			if (mStartTime != 0){
				if (DateUtils.isDateDayEqual(mStartTime * 1000,
						c.getTimeInMillis())){
					//min time
					TimePicker timePicker = dialog.getTimePicker();
					calendar.setTimeInMillis(mStartTime * 1000);
					int minHour = calendar.get(Calendar.HOUR_OF_DAY);
					timePicker.setMinHour(minHour);
					if (maxHour <= minHour){
						timePicker.setMinMinute(calendar.get(Calendar.MINUTE));
					}
					
					mTimePicker = timePicker;
					mTimePicker.setOnTimeChangedListener(this);
				}
			}
		}
		
		// Kept for onTimeChooseResult, which sets the hour and minute on this same calendar once
		// the user confirms the time dialog.
		mCalendarChoose = c;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (mTimePicker != null){
			InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) getTag();
			if (item != null){
				if (mCalendarTemp == null){
					mCalendarTemp = Calendar.getInstance();
				}
				if (item.equalTextId(R.string.start_time)){
					mCalendarTemp.setTimeInMillis(mEndTime * 1000);
					// Minutes are capped only on the boundary hour, e.g. end 14:20 limits minutes
					// to 20 at hour 14 and allows 0–59 at other hours.
					if (hourOfDay == mCalendarTemp.get(Calendar.HOUR_OF_DAY)){
						mTimePicker.setMaxMinute(mCalendarTemp.get(Calendar.MINUTE));
					}else{
						mTimePicker.setMaxMinute(59);
					}
				}else{
					mCalendarTemp.setTimeInMillis(mStartTime * 1000);
					if (hourOfDay == mCalendarTemp.get(Calendar.HOUR_OF_DAY)){
						mTimePicker.setMinMinute(mCalendarTemp.get(Calendar.MINUTE));
					}else{
						mTimePicker.setMinMinute(0);
					}
				}
			}
		}
	}
	
	@Override
	protected void onTimeChooseResult(int hour, int minute) {
		super.onTimeChooseResult(hour, minute);
		
		InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) getTag();
		
		// The seconds and milliseconds left on the date-picker calendar are kept; dividing by 1000
		// then drops the milliseconds.
		mCalendarChoose.set(Calendar.HOUR_OF_DAY, hour);
		mCalendarChoose.set(Calendar.MINUTE, minute);
		
		if (item.equalTextId(R.string.start_time)){
			mStartTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.start_time), 
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYMdHm()));
		}else if (item.equalTextId(R.string.end_time)){
			mEndTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.end_time), 
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYMdHm()));
		}
	}
	
	@Override
	public void finish() {
		// The result is set before super.finish so it travels with the closing activity; if the
		// check fails no result is set.
		if (onCheckBuildFinishData()){
			if (mEndTime == 0){
				onFixEndTime();
			}
			onBuildFinishData();
		}
		super.finish();
	}
	
	protected boolean onCheckBuildFinishData(){
		return mStartTime != 0 && mEndTime != 0;
	}
	
	protected void onFixEndTime(){
		// Marks an open end, which onInitData turns back into 0 when the context is shown again.
		mEndTime = Long.MAX_VALUE;
	}
	
	protected void onBuildFinishData(){
		Intent it = new Intent();
		it.putExtra("result", 
				new DataContext("time", 
						TimeUtils.getStartToEndTimeDesc(mStartTime, mEndTime))
								.setStartAndEndTime(mStartTime, mEndTime));
		// The caller's incoming extras are copied into the result intent alongside "result".
		Bundle b = getIntent().getExtras();
		if (b != null){
			it.putExtras(b);
		}
		setResult(Activity.RESULT_OK, it);
	}
}
