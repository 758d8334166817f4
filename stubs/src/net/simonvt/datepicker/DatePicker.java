// Stand-in for the simonvt date picker backport (not on Maven Central): year, month and day spinners,
// kept within the min and max dates; hideDayView() leaves year and month only.
package net.simonvt.datepicker;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DatePicker extends FrameLayout {
	private final NumberPicker mYearSpinner;
	private final NumberPicker mMonthSpinner;
	private final NumberPicker mDaySpinner;
	private final Calendar mCurrentDate = Calendar.getInstance();
	private final Calendar mMinDate = Calendar.getInstance();
	private final Calendar mMaxDate = Calendar.getInstance();

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout spinners = new LinearLayout(context);
		mYearSpinner = new NumberPicker(context);
		mMonthSpinner = new NumberPicker(context);
		mDaySpinner = new NumberPicker(context);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar c = (Calendar) mCurrentDate.clone();
				if (picker == mDaySpinner) {
					c.set(Calendar.DAY_OF_MONTH, newVal);
				} else if (picker == mMonthSpinner) {
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.MONTH, newVal - 1);
					c.set(Calendar.DAY_OF_MONTH, Math.min(mCurrentDate.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
				} else {
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.YEAR, newVal);
					c.set(Calendar.DAY_OF_MONTH, Math.min(mCurrentDate.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
				}
				setDate(c.getTimeInMillis());
			}
		};
		for (NumberPicker np : new NumberPicker[]{mYearSpinner, mMonthSpinner, mDaySpinner}) {
			np.setOnValueChangedListener(listener);
			spinners.addView(np, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(spinners, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mMinDate.set(1900, Calendar.JANUARY, 1);
		mMaxDate.set(2100, Calendar.DECEMBER, 31);
		updateSpinners();
	}

	/** month is 0 to 11, as in Calendar. */
	void init(int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, dayOfMonth);
		setDate(c.getTimeInMillis());
	}

	public void setMinDate(long minDate) {
		mMinDate.setTimeInMillis(minDate);
		setDate(mCurrentDate.getTimeInMillis());
	}

	public void setMaxDate(long maxDate) {
		mMaxDate.setTimeInMillis(maxDate);
		setDate(mCurrentDate.getTimeInMillis());
	}

	/** Hides the day spinner, to pick a month. */
	public void hideDayView() {
		mDaySpinner.setVisibility(GONE);
	}

	public int getYear() {
		return mCurrentDate.get(Calendar.YEAR);
	}

	public int getMonth() {
		return mCurrentDate.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return mCurrentDate.get(Calendar.DAY_OF_MONTH);
	}

	private void setDate(long millis) {
		mCurrentDate.setTimeInMillis(Math.max(mMinDate.getTimeInMillis(), Math.min(millis, mMaxDate.getTimeInMillis())));
		updateSpinners();
	}

	/** Each spinner offers only the values that stay between the min and max dates. */
	private void updateSpinners() {
		int year = getYear(), month = getMonth();
		int minYear = mMinDate.get(Calendar.YEAR), maxYear = mMaxDate.get(Calendar.YEAR);
		int minMonth = year == minYear ? mMinDate.get(Calendar.MONTH) : 0;
		int maxMonth = year == maxYear ? mMaxDate.get(Calendar.MONTH) : 11;
		boolean minYM = year == minYear && month == mMinDate.get(Calendar.MONTH);
		boolean maxYM = year == maxYear && month == mMaxDate.get(Calendar.MONTH);
		int minDay = minYM ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1;
		int maxDay = maxYM ? mMaxDate.get(Calendar.DAY_OF_MONTH) : mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		setRange(mYearSpinner, minYear, maxYear, year);
		setRange(mMonthSpinner, minMonth + 1, maxMonth + 1, month + 1);
		setRange(mDaySpinner, minDay, maxDay, getDayOfMonth());
	}

	private static void setRange(NumberPicker np, int min, int max, int value) {
		np.setMinValue(Math.min(min, np.getMaxValue()));
		np.setMaxValue(max);
		np.setMinValue(min);
		np.setValue(value);
	}
}
