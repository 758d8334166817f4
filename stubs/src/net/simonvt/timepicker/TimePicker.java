// Stand-in for the simonvt time picker backport (not on Maven Central): hour (0 to 23) and minute
// spinners, each kept within the limits that setMin/MaxHour and setMin/MaxMinute set.
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends FrameLayout {
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	private OnTimeChangedListener mOnTimeChangedListener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout spinners = new LinearLayout(context);
		mHourSpinner = new NumberPicker(context);
		mMinuteSpinner = new NumberPicker(context);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				onTimeChanged();
			}
		};
		for (NumberPicker np : new NumberPicker[]{mHourSpinner, mMinuteSpinner}) {
			np.setOnValueChangedListener(listener);
			spinners.addView(np, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(spinners, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		mOnTimeChangedListener = listener;
	}

	public void setMaxHour(int hour) {
		mHourSpinner.setMaxValue(hour);
	}

	public void setMinHour(int hour) {
		mHourSpinner.setMinValue(hour);
	}

	public void setMaxMinute(int minute) {
		mMinuteSpinner.setMaxValue(minute);
	}

	public void setMinMinute(int minute) {
		mMinuteSpinner.setMinValue(minute);
	}

	int getCurrentHour() {
		return mHourSpinner.getValue();
	}

	int getCurrentMinute() {
		return mMinuteSpinner.getValue();
	}

	void setTime(int hour, int minute) {
		mHourSpinner.setValue(hour);
		mMinuteSpinner.setValue(minute);
	}

	private void onTimeChanged() {
		if (mOnTimeChangedListener != null) {
			mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
		}
	}

	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}
}
