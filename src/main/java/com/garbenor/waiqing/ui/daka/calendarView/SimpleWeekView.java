/*
 * Draws each day of a one-row week strip for the haibin CalendarView library, called by the base
 * WeekView per cell with only the cell's left x, since the row starts at y 0. The shared
 * mSchemeBasicPaint is recoloured before each use for the selection circle and the scheme dot.
 * Text is lifted a sixth of the cell height so the dot fits beneath it. Pixel sizes come from dp
 * once in the constructor.
 */
package com.garbenor.waiqing.ui.daka.calendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SimpleWeekView extends WeekView {

    private int mRadius;

    private int mPadding;
    private Paint mSchemeBasicPaint = new Paint();

    public SimpleWeekView(Context context) {
        super(context);
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        // This start colour is always replaced before drawing, because both draw methods set their
        // own colour.
        mSchemeBasicPaint.setColor(0xFF333333);
        mSchemeBasicPaint.setFakeBoldText(true);

        mPadding = dipToPx(getContext(),4);
        mRadius = dipToPx(getContext(),4);
        mCurDayTextPaint.setColor(0xFF333333);
    }

    @Override
    protected void onPreviewHook() {
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);

        mSchemeBasicPaint.setColor(0xFF418BCA);
        // The vertical centre is half the cell height, because in a week row every cell's top is
        // at 0.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, Math.min(mItemWidth - mPadding, mItemHeight - mPadding) / 2, mSchemeBasicPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // The dot's centre sits mPadding plus two radii above the row bottom, in the day's scheme
        // colour.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - mPadding - mRadius*2, mRadius, mSchemeBasicPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;
        // With no y parameter the offset starts from 0, so the baseline is mTextBaseLine minus a
        // sixth of the height; e.g. a 120px cell gives mTextBaseLine - 20.
        int y = -mItemHeight/6;
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine + y,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel; e.g. 4dp at density 1.5 gives 6.0 + 0.5, truncated to 6.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
