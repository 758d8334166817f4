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
     * Reports top when the vertical scroll offset is zero or less. A positive offset
     * gives false.
     */
    @Override
    public boolean isScrollToTop() {
        if (getScrollY() <= 0){
            return true;
        }
        return false;
    }
}
