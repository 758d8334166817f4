package com.garbenor.waiqing.utils;

import android.content.Context;

import com.garbenor.waiqing_core.R;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import java.util.Calendar;

/**
 * Picks a week through a date dialog: the week holding the picked day, numbered as
 * TimeUtils.getWeekTimeMillis counts them (week 1 is from January 1st to the first Sunday, the
 * next weeks start on Mondays).
 */
public class WeekDialogProxy {
	
	public interface OnDateSetListener{
		/**
		 * The picked week as a range of one week: its year and number, twice.
		 */
		public void DateSet(DatePicker view,int startYear,int startWeek,int endYear,int endWeek);
	}
	
	private DatePickerDialog mDialog;
	
	public WeekDialogProxy(Context context,int year,int month,int dayOfMonth,final OnDateSetListener listener){
		mDialog = new DatePickerDialog(context, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(year, month, dayOfMonth);
				int week = getWeekOfYear(c);
				if(listener != null){
					listener.DateSet(view, year, week, year, week);
				}
			}
		}, year, month, dayOfMonth);
	}
	
	public WeekDialogProxy(Context context,OnDateSetListener listener,long timeMillis){
		this(context, getField(timeMillis, Calendar.YEAR), getField(timeMillis, Calendar.MONTH), 
				getField(timeMillis, Calendar.DAY_OF_MONTH), listener);
	}
	
	private static int getField(long timeMillis,int field){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return c.get(field);
	}
	
	static int getWeekOfYear(Calendar date){
		int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
		Calendar c = (Calendar)date.clone();
		int week = 1;
		for(int day = 2;day <= dayOfYear;day++){
			c.set(Calendar.DAY_OF_YEAR, day);
			if(c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
				++week;
			}
		}
		return week;
	}
	
	public void setMaxDate(long maxDate){
		mDialog.getDatePicker().setMaxDate(maxDate);
	}
	
	public void setMinDate(long minDate){
		mDialog.getDatePicker().setMinDate(minDate);
	}
	
	public void show(){
		mDialog.show();
	}
}
