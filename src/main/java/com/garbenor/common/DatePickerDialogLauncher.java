package com.garbenor.common;

import android.app.Activity;

import com.garbenor.core.XApplication;
import com.garbenor.library.R;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import java.util.Calendar;

/**
 * Opens a date picker at a time (in milliseconds), optionally bounded, and reports the chosen
 * date.
 */
public class DatePickerDialogLauncher implements DatePickerDialog.OnDateSetListener{

	public interface OnDateChooseListener{
		public void onDateChoosed(Calendar c);
	}
	
	private long mTime;
	private long mMaxTime;
	private long mMinTime;
	private OnDateChooseListener mOnDateChooseListener;
	
	public DatePickerDialogLauncher setTime(long millis){
		mTime = millis;
		return this;
	}
	
	/**
	 * 0 or less means no bound.
	 */
	public DatePickerDialogLauncher setMaxTime(long millis){
		mMaxTime = millis;
		return this;
	}
	
	public DatePickerDialogLauncher setMinTime(long millis){
		mMinTime = millis;
		return this;
	}
	
	public DatePickerDialogLauncher setOnDateChooseListener(OnDateChooseListener listener){
		mOnDateChooseListener = listener;
		return this;
	}
	
	/**
	 * Without a time the picker opens at now.
	 */
	public DatePickerDialog onLaunch(Activity activity){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime > 0 ? mTime : XApplication.getFixSystemTime());
		DatePickerDialog dialog = new DatePickerDialog(activity, R.style.DatePickerDialog, this, 
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if(mMaxTime > 0){
			dialog.getDatePicker().setMaxDate(mMaxTime);
		}
		if(mMinTime > 0){
			dialog.getDatePicker().setMinDate(mMinTime);
		}
		dialog.show();
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if(mOnDateChooseListener != null){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mTime > 0 ? mTime : XApplication.getFixSystemTime());
			c.set(year, monthOfYear, dayOfMonth);
			mOnDateChooseListener.onDateChoosed(c);
		}
	}
}
