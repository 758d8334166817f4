package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * An hour and a minute wheel (24 hours). A minimum hour and minute can be set; the minute minimum
 * applies only while the minimum hour is chosen, as ChooseRemindTimeActivity uses it for "not
 * before now" on today.
 */
public class TimeChooseView extends LinearLayout implements NumberPicker.OnValueChangeListener{

	public static interface OnTimeChangedListener{
		public void onTimeChanged(TimeChooseView view, int hourOfDay, int minute);
	}

	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private int mMinHour;
	private int mMinMinute;
	private OnTimeChangedListener mOnTimeChangedListener;

	public TimeChooseView(Context context) {
		this(context, null);
	}

	public TimeChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.getDefault(), "%02d", value);
			}
		};
		mHourPicker = new NumberPicker(context);
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(twoDigits);
		mHourPicker.setOnValueChangedListener(this);
		mMinutePicker = new NumberPicker(context);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setFormatter(twoDigits);
		mMinutePicker.setOnValueChangedListener(this);
		addView(mHourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setGravity(Gravity.CENTER);
		addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mMinutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnTimeChangedListener(OnTimeChangedListener l){
		mOnTimeChangedListener = l;
	}

	public void setCurrentHour(int hour){
		mHourPicker.setValue(Math.max(mHourPicker.getMinValue(), Math.min(23, hour)));
		applyMinMinute();
	}

	public void setCurrentMinute(int minute){
		mMinutePicker.setValue(Math.max(mMinutePicker.getMinValue(), Math.min(59, minute)));
	}

	public int getCurrentHour(){
		return mHourPicker.getValue();
	}

	public int getCurrentMinute(){
		return mMinutePicker.getValue();
	}

	public void setMinHour(int hour){
		mMinHour = Math.max(0, Math.min(23, hour));
		int cur = mHourPicker.getValue();
		mHourPicker.setMinValue(mMinHour);
		if(cur < mMinHour){
			mHourPicker.setValue(mMinHour);
		}
		applyMinMinute();
	}

	public void setMinMinute(int minute){
		mMinMinute = Math.max(0, Math.min(59, minute));
		applyMinMinute();
	}

	private void applyMinMinute(){
		int min = mHourPicker.getValue() <= mMinHour ? mMinMinute : 0;
		int cur = mMinutePicker.getValue();
		mMinutePicker.setMinValue(min);
		if(cur < min){
			mMinutePicker.setValue(min);
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if(picker == mHourPicker){
			applyMinMinute();
		}
		if(mOnTimeChangedListener != null){
			mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
		}
	}
}
