package com.garbenor.waiqing.utils;

import com.garbenor.waiqing.view.CalendarMonthWeekView;

import java.util.Calendar;

/**
 * Hears the chosen day of a calendar and tells only when the month changes.
 */
public abstract class CalendarMonthChangeTimeChooseListener implements CalendarMonthWeekView.OnTimeChooseListener{
	
	private long mLastTime;
	
	public CalendarMonthChangeTimeChooseListener(long time){
		mLastTime = time;
	}

	@Override
	public void onTimeChoosed(long time) {
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(mLastTime);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		mLastTime = time;
		if(last.get(Calendar.YEAR) != now.get(Calendar.YEAR) || last.get(Calendar.MONTH) != now.get(Calendar.MONTH)){
			onMonthTimeChanged(time);
		}
	}
	
	public abstract void onMonthTimeChanged(long time);
}
