package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One month (or, collapsed, one week) of days; the page view of CalendarMonthWeekView.
 */
public class MonthView extends XMonthView{

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonthView(Context context) {
		super(context);
	}

	/**
	 * Called for every day cell when it is drawn, so callers can add markers to it.
	 */
	public static interface OnDayViewUpdater extends XMonthView.OnDayViewUpdater{
	}
}
