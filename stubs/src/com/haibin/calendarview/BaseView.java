// Stand-in for the haibin CalendarView library (not on Maven Central): the shared part of the month and
// week views. It lays the days out in rows of seven cells and hands each cell to the subclass to draw;
// a tap selects the day under it through the CalendarView.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

abstract class BaseView extends View {
	protected Paint mCurMonthTextPaint = new Paint();
	protected Paint mOtherMonthTextPaint = new Paint();
	protected Paint mSchemeTextPaint = new Paint();
	protected Paint mSelectedPaint = new Paint();
	protected Paint mCurDayTextPaint = new Paint();
	protected int mItemWidth;
	protected int mItemHeight;
	protected float mTextBaseLine;

	CalendarView mDelegate;
	final List<Calendar> mItems = new ArrayList<Calendar>();
	private float mDownX, mDownY;

	BaseView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mCurDayTextPaint}) {
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(14 * density);
			p.setColor(0xFF333333);
		}
		mOtherMonthTextPaint.setColor(Color.LTGRAY);
		mSelectedPaint.setAntiAlias(true);
		mSelectedPaint.setColor(0x80418BCA);
	}

	int rows() {
		return (mItems.size() + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int itemHeight = (int) (56 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, itemHeight * Math.max(rows(), 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mItemWidth = getWidth() / 7;
		mItemHeight = getHeight() / Math.max(rows(), 1);
		Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
		mTextBaseLine = mItemHeight / 2f - fm.descent + (fm.bottom - fm.top) / 2;
		for (int i = 0; i < mItems.size(); i++) {
			Calendar day = mItems.get(i);
			int x = (i % 7) * mItemWidth;
			int y = (i / 7) * mItemHeight;
			Calendar scheme = mDelegate == null ? null : mDelegate.mSchemeDates.get(day.toString());
			boolean hasScheme = scheme != null;
			if (hasScheme) {
				day.setSchemeColor(scheme.getSchemeColor());
			}
			boolean selected = mDelegate != null && day.equals(mDelegate.mSelected);
			if (selected && !drawSelected(canvas, day, x, y, hasScheme)) {
				hasScheme = false;
			}
			if (hasScheme) {
				drawScheme(canvas, day, x, y);
			}
			drawText(canvas, day, x, y, scheme != null, selected);
		}
	}

	abstract boolean drawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

	abstract void drawScheme(Canvas canvas, Calendar calendar, int x, int y);

	abstract void drawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float slop = 10 * getResources().getDisplayMetrics().density;
			if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop
					&& mItemWidth > 0 && mItemHeight > 0 && mDelegate != null) {
				int index = (int) (event.getY() / mItemHeight) * 7 + Math.min((int) (event.getX() / mItemWidth), 6);
				if (index >= 0 && index < mItems.size()) {
					mDelegate.onDayClick(mItems.get(index));
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
