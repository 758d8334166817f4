package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar pager used by the plan screens: one week per page when collapsed, one month when
 * expanded. It is the XCalendarMonthWeekView with the listener names the plan code uses.
 */
public class CalendarMonthWeekView extends XCalendarMonthWeekView{

	public CalendarMonthWeekView(Context context) {
		super(context);
	}

	public CalendarMonthWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Redraws the pages that are built, e.g. after the day markers' data changed.
	 */
	public void updateMonthView(){
		updateXMonthView();
	}

	public static interface OnTimeChooseListener extends XCalendarMonthWeekView.OnTimeChooseListener{
	}

	public static interface OnCollapseChangeListener extends XCalendarMonthWeekView.OnCollapseChangeListener{
	}
}
