/*
 * Draws each day cell of a month grid for the haibin CalendarView library: the base MonthView
 * calls onDrawSelected, onDrawScheme and onDrawText per cell, passing the cell's top-left x and y.
 * One Paint, mSchemeBasicPaint, is shared by the selection circle and the scheme dot, and each
 * method sets its colour before drawing, so the order of the calls does not matter. The dp sizes
 * are turned into pixels once, in the constructor.
 */
package com.garbenor.waiqing.ui.daka.calendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleMonthView extends MonthView {

    /**
     * Radius in pixels of the small scheme dot, 4dp after conversion.
     */
    private int mRadius;
    /**
     * Inset in pixels, 4dp: it shrinks the selection circle and lifts the dot off the cell bottom.
     */
    private int mPadding;
    private Paint mSchemeBasicPaint = new Paint();

    public SimpleMonthView(Context context) {
        super(context);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xFF27AE60);
        mSchemeBasicPaint.setFakeBoldText(true);

        // Sizes are converted here rather than per draw because the display density does not
        // change while drawing.
        mRadius = dipToPx(getContext(),4);
        mPadding = dipToPx(getContext(),4);
        mCurDayTextPaint.setColor(0xFF111111);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);

        mSchemeBasicPaint.setColor(0xFF418BCA);
        // The diameter is the smaller cell side minus the padding; e.g. a 100x80 cell with 12px
        // padding gives radius min(88, 68) / 2 = 34, centred in the cell.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, Math.min(mItemWidth - mPadding, mItemHeight - mPadding) / 2, mSchemeBasicPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // The dot takes the day's own scheme colour; its centre sits mPadding plus two radii above
        // the cell bottom, so it never touches the edge.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding - mRadius*2, mRadius, mSchemeBasicPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;
        // Text is lifted by a sixth of the cell height to leave room for the dot below; e.g. a
        // 90px cell moves it up 15px.
        y = y - mItemHeight/6;
        // Paint choice goes today first, then in-month days (scheme paint here, plain month paint
        // below), and other-month paint for the rest.
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint:
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 4dp at density 2.75 gives
        // 11.0 + 0.5, truncated to 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
