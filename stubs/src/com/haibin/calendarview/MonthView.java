// Stand-in for the haibin CalendarView library (not on Maven Central): the month grid, drawn a cell at a
// time by the subclass.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

	public MonthView(Context context) {
		super(context);
	}

	/** Returns true to draw the scheme of the selected day as well. */
	protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

	protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

	protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

	@Override
	boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
		return onDrawSelected(canvas, calendar, x, y, hasScheme);
	}

	@Override
	void drawScheme(Canvas canvas, Calendar calendar, int x, int y) {
		onDrawScheme(canvas, calendar, x, y);
	}

	@Override
	void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
		onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
	}
}
