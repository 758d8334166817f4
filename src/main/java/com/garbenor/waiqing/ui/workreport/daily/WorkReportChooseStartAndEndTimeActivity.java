/*
 * Start/end time picker for work reports that shows a tip row at the bottom and clears any start
 * and end times passed in. It also rejects a range whose start and end fall in different calendar
 * years.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.os.Bundle;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Calendar;

public class WorkReportChooseStartAndEndTimeActivity extends ChooseStartAndEndTime2Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getEndlessAdapter().setText(WUtils.getString(R.string.choose_time_tip));
		getEndlessAdapter().showBottomView();
		DataContext dataContext = WUtils.getInputDataContext(this);
		if(dataContext != null){
			// The incoming context is reset to zero times before being shown, so the screen always
			// opens without a range.
			dataContext.setStartAndEndTime(0, 0);
			setDataContextUpdateUI("time", dataContext);
		}
	}
	
	/**
	 * Both ids are epoch seconds. If the start falls in one year and the end in the next, this
	 * returns true at once without running the superclass check. Otherwise, or when either end is
	 * unset, the superclass decides.
	 */
	@Override
	public boolean checkEmpty(String command) {
		DataContext timeStart = getDataContext("time-start");
		DataContext timeEnd = getDataContext("time-end");
		if(timeStart != null && timeEnd != null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(timeStart.getId()) * 1000);
			int yStart = calendar.get(Calendar.YEAR);
			calendar.setTimeInMillis(Long.valueOf(timeEnd.getId()) * 1000);
			int yEnd = calendar.get(Calendar.YEAR);
			if(yStart != yEnd){
				return true;
			}
		}
		return super.checkEmpty(command);
	}
}
