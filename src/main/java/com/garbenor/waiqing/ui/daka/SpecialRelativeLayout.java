package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.haibin.calendarview.CalendarLayout;

public class SpecialRelativeLayout extends RelativeLayout implements CalendarLayout.CalendarScrollView  {
    public SpecialRelativeLayout(Context context) {
        super(context);
    }

    public SpecialRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports top only when the horizontal scroll offset is negative. A zero or positive offset
     * gives false.
     */
    @Override
    public boolean isScrollToTop() {
        if (getScrollX() < 0){
            return true;
        }
        return false;
    }
}
