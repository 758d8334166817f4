// Stand-in for the haibin CalendarView library (not on Maven Central): one week row, drawn a cell at a
// time by the subclass; onPreviewHook runs before each draw.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

	public WeekView(Context context) {
		super(context);
	}

	protected abstract void onPreviewHook();

	/** Returns true to draw the scheme of the selected day as well. */
	protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

	protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

	protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

	@Override
	protected void onDraw(Canvas canvas) {
		onPreviewHook();
		super.onDraw(canvas);
	}

	@Override
	boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
		return onDrawSelected(canvas, calendar, x, hasScheme);
	}

	@Override
	void drawScheme(Canvas canvas, Calendar calendar, int x, int y) {
		onDrawScheme(canvas, calendar, x);
	}

	@Override
	void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
		onDrawText(canvas, calendar, x, hasScheme, isSelected);
	}
}
