/*
 * Lets the user pick a start date and an end date, shown as year-month-day. Both are stored in
 * seconds, and a value of 0 means unset. When the "one_year" extra is true, a new date is rejected
 * with a toast unless it falls in the same year as the other bound, which must already be set. The
 * result is a DataContext holding a text description of the range together with both times.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class ChooseStartAndEndDateActivity extends ChooseStartAndEndTimeActivity{

	public final static String Extra_One_Year = "one_year";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses "max_time" from the intent, falling back to the current system time from
		// XApplication.
		mMaxTime = getIntent().getLongExtra("max_time", XApplication.getFixSystemTime());
	}
	
	@Override
	protected boolean onCheckBuildFinishData() {
		// Choosing either bound is enough to produce a result.
		return mStartTime != 0 || mEndTime != 0;
	}
	
	@Override
	protected void onInitInfoItem() {
		if(mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.start_time, 
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYMd()));
		}
		if(mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.end_time, 
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYMd()));
		}
	}

	@Override
	protected void onDateChooseResult(Calendar c) {
		mCalendarChoose = c;
		// The tag is the InfoItem whose row opened the picker, and it decides which bound the
		// chosen date updates.
		InfoItemAdapter.InfoItem ii = (InfoItemAdapter.InfoItem) getTag();
		if(ii.equalTextId(R.string.start_time)){
			long millis = mCalendarChoose.getTimeInMillis();
			if(this.checkStartYearTime(millis)){
				// Converts milliseconds to seconds. If the year check fails, the previous start is
				// kept.
				mStartTime = millis / 1000;
				InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.start_time), 
						DateFormatUtils.format(mStartTime, DateFormatUtils.getYMd()));
			}
		}else if(ii.equalTextId(R.string.end_time)){
			// c and mCalendarChoose are the same object, so this moves the chosen end to the value
			// from getLastMillisSecond before the year check and the conversion to seconds.
			c.setTimeInMillis(getLastMillisSecond(mCalendarChoose.getTimeInMillis()));
			long millis = mCalendarChoose.getTimeInMillis();
			if(checkEndYearTime(millis)){
				mEndTime = millis / 1000;
				InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.end_time), 
						DateFormatUtils.format(mEndTime, DateFormatUtils.getYMd()));
			}
		}
	}

	/**
	 * 开始和结束时间是否同一年
	 */
	public boolean isOneYear(){
		return getIntent().getBooleanExtra(Extra_One_Year, false);
	}
	
	/**
	 * An unset start (<= 0) always passes. Otherwise the stored start is converted from seconds
	 * back to milliseconds before comparing years.
	 */
	public boolean checkEndYearTime(long millis){
		if(isOneYear()){
			if(mStartTime <= 0){
				return true;
			}
			if(DateUtils.isInSameYear(mStartTime * 1000, millis)){
				return true;
			}
			ToastManager.getInstance().show(R.string.choose_time_year_tip);
			return false;
		}
		return true;
	}
	
	public boolean checkStartYearTime(long millis){
		if(isOneYear()){
			if(mEndTime <= 0){
				return true;
			}
			if(DateUtils.isInSameYear(mEndTime * 1000, millis)){
				return true;
			}
			ToastManager.getInstance().show(R.string.choose_time_year_tip);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onBuildFinishData() {
		Intent data = new Intent();
		data.putExtra("result", 
				new DataContext("time", TimeUtils.getStartToEndTimeDesc(mStartTime, mEndTime))
				.setStartAndEndTime(mStartTime, mEndTime));
		setResult(RESULT_OK, data);
	}
	
}
