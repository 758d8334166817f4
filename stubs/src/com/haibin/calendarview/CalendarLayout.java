// Stand-in for the haibin CalendarView library (not on Maven Central): the vertical layout that holds a
// CalendarView above its content. shrink() turns the calendar to the week of the selected day, expand()
// back to the whole month.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

	public CalendarLayout(Context context) {
		this(context, null);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public boolean isExpand() {
		CalendarView cv = findCalendarView(this);
		return cv == null || cv.isMonthMode();
	}

	public void expand() {
		CalendarView cv = findCalendarView(this);
		if (cv != null) {
			cv.setMonthMode(true);
		}
	}

	public void shrink() {
		CalendarView cv = findCalendarView(this);
		if (cv != null) {
			cv.setMonthMode(false);
		}
	}

	private static CalendarView findCalendarView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CalendarView) {
				return (CalendarView) child;
			}
			if (child instanceof ViewGroup) {
				CalendarView cv = findCalendarView((ViewGroup) child);
				if (cv != null) {
					return cv;
				}
			}
		}
		return null;
	}

	/** The content below the calendar; it reports whether it is scrolled to its top. */
	public interface CalendarScrollView {
		boolean isScrollToTop();
	}
}
