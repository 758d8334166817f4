/*
 * Month-granularity variant of the date-range chooser. The picker's day column is hidden, dates
 * are shown as year-month, and the one-year check is skipped. A "finish" button in the title bar
 * is enabled once either bound is set. The result adds all of the launch extras to the description
 * and times.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class ChooseStartAndEndMonthActivity extends ChooseStartAndEndDateActivity{

	protected View mViewFinish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the "max_time" read by the parent with the current system time, so that extra
		// has no effect here.
		mMaxTime = XApplication.getFixSystemTime();
		
		mViewFinish = addTextButtonInTitleRight(R.string.finish);
		updateFinishView();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		finish();
	}
	
	@Override
	protected void onInitInfoItem() {
		if(mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.start_time, 
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYM()));
		}
		if(mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.end_time, 
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYM()));
		}
	}

	@Override
	protected void onDateChooseResult(Calendar c) {
		mCalendarChoose = c;
		InfoItemAdapter.InfoItem ii = (InfoItemAdapter.InfoItem) getTag();
		if(ii.equalTextId(R.string.start_time)){
			// Unlike the date version, the start is stored without any same-year check.
			mStartTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.start_time), 
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYM()));
		}else if(ii.equalTextId(R.string.end_time)){
			c.setTimeInMillis(getLastMillisSecond(mCalendarChoose.getTimeInMillis()));
			mEndTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.end_time), 
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYM()));
		}
		// Runs after every pick so the finish button follows the current bounds.
		updateFinishView();
	}

	protected void updateFinishView(){
		// For example, a start of 0 and an end greater than 0 still enables the button.
		if(mStartTime > 0 || mEndTime > 0){
			WUtils.setViewEnable(mViewFinish,true);
		}else{
			WUtils.setViewEnable(mViewFinish,false);
		}
	}
	
	@Override
	public void showDatePicker(long millis, long maxTime,long minTime) {
		// Opens the shared date picker with the given limits, then hides its day column so only
		// the year and month can be chosen.
		new DatePickerDialogLauncher()
		.setTime(millis)
		.setMaxTime(maxTime)
		.setMinTime(minTime)
		.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
			
			@Override
			public void onDateChoosed(Calendar c) {
				onDateChooseResult(c);
			}
		}).onLaunch(this).getDatePicker().hideDayView();
	}
	
	@Override
	protected boolean onCheckBuildFinishData() {
		return mStartTime != 0 || mEndTime != 0;
	}

	protected boolean mFixTime;
	
	@Override
	protected void onFixEndTime() {
		super.onFixEndTime();
		mEndTime = mMaxTime / 1000;
		mFixTime = true;
	}
	
	@Override
	protected void onBuildFinishData() {
		Intent data = new Intent();
		data.putExtra("result", 
				new DataContext("time", 
						TimeUtils.getStartToEndTimeDesc(mStartTime, 
								mFixTime ? 0 : mEndTime,DateFormatUtils.getYM()))
				.setStartAndEndTime(mStartTime, mEndTime));
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The launch extras are added after "result", so a "result" extra passed in at launch
			// would replace the one built here.
			data.putExtras(bundle);
		}
		setResult(RESULT_OK, data);
	}
	
}
