// Stand-in for the haibin CalendarView library (not on Maven Central): a row of weekday names over a
// month grid (or, once its CalendarLayout shrinks, the selected day's week). The cell views are the
// classes that the layout names in its month_view and week_view attributes. A sideways swipe turns the
// month or week; a tap selects a day unless the intercept listener blocks it. Weeks start on Sunday.
package com.haibin.calendarview;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarView extends LinearLayout {
	final Map<String, Calendar> mSchemeDates = new HashMap<String, Calendar>();
	Calendar mSelected;
	private final MonthView mMonthView;
	private final WeekView mWeekView;
	private boolean mMonthMode = true;
	/** First day (Sunday) of the week being shown, and the month being shown. */
	private java.util.Calendar mWeekStart;
	private int mShownYear, mShownMonth;

	private OnCalendarSelectListener mSelectListener;
	private OnCalendarInterceptListener mInterceptListener;
	private OnMonthChangeListener mMonthChangeListener;
	private OnWeekChangeListener mWeekChangeListener;
	private OnViewChangeListener mViewChangeListener;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LinearLayout weekBar = new LinearLayout(context);
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
			TextView tv = new TextView(context);
			tv.setText(names[i]);
			tv.setGravity(Gravity.CENTER);
			weekBar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mMonthView = (MonthView) createCellView(context, attrs, "month_view");
		mWeekView = (WeekView) createCellView(context, attrs, "week_view");
		if (mMonthView != null) {
			mMonthView.mDelegate = this;
			addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (mWeekView != null) {
			mWeekView.mDelegate = this;
			mWeekView.setVisibility(GONE);
			addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mSelected = Calendar.of(java.util.Calendar.getInstance());
		mShownYear = mSelected.getYear();
		mShownMonth = mSelected.getMonth();
		mWeekStart = weekStartOf(mSelected);
		fill();
	}

	private static BaseView createCellView(Context context, AttributeSet attrs, String attrName) {
		if (attrs == null) {
			return null;
		}
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrName.equals(attrs.getAttributeName(i))) {
				try {
					return (BaseView) Class.forName(attrs.getAttributeValue(i)).getConstructor(Context.class).newInstance(context);
				} catch (Exception e) {
					throw new IllegalStateException(attrName + "=" + attrs.getAttributeValue(i), e);
				}
			}
		}
		return null;
	}

	public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { mSelectListener = listener; }
	public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) { mInterceptListener = listener; }
	public void setOnMonthChangeListener(OnMonthChangeListener listener) { mMonthChangeListener = listener; }
	public void setOnWeekChangeListener(OnWeekChangeListener listener) { mWeekChangeListener = listener; }
	public void setOnViewChangeListener(OnViewChangeListener listener) { mViewChangeListener = listener; }

	public Calendar getSelectedCalendar() {
		return mSelected;
	}

	public void addSchemeDate(Map<String, Calendar> schemeDates) {
		mSchemeDates.putAll(schemeDates);
		invalidateCells();
	}

	/** Selects the day (month 1 to 12) and shows its month or week. */
	public void scrollToCalendar(int year, int month, int day) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		mSelected = Calendar.of(c);
		showDay(mSelected);
		if (mSelectListener != null) {
			mSelectListener.onCalendarSelect(mSelected, false);
		}
	}

	boolean isMonthMode() {
		return mMonthMode;
	}

	/** Switches between the month grid and the selected day's week. */
	void setMonthMode(boolean monthMode) {
		if (mMonthMode == monthMode) {
			return;
		}
		mMonthMode = monthMode;
		if (mMonthView != null) {
			mMonthView.setVisibility(monthMode ? VISIBLE : GONE);
		}
		if (mWeekView != null) {
			mWeekView.setVisibility(monthMode ? GONE : VISIBLE);
		}
		showDay(mSelected);
		if (mViewChangeListener != null) {
			mViewChangeListener.onViewChange(monthMode);
		}
	}

	void onDayClick(Calendar day) {
		if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(day)) {
			mInterceptListener.onCalendarInterceptClick(day, true);
			return;
		}
		mSelected = day;
		showDay(day);
		if (mSelectListener != null) {
			mSelectListener.onCalendarSelect(day, true);
		}
	}

	private void showDay(Calendar day) {
		setShown(day.getYear(), day.getMonth(), weekStartOf(day));
	}

	private void setShown(int year, int month, java.util.Calendar weekStart) {
		boolean monthChanged = year != mShownYear || month != mShownMonth;
		boolean weekChanged = !weekStart.equals(mWeekStart);
		mShownYear = year;
		mShownMonth = month;
		mWeekStart = weekStart;
		fill();
		if (monthChanged && mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChange(year, month);
		}
		if (weekChanged && !mMonthMode && mWeekChangeListener != null) {
			mWeekChangeListener.onWeekChange(new ArrayList<Calendar>(mWeekView != null ? mWeekView.mItems : weekDays()));
		}
	}

	/** Turns to the next (+1) or previous (-1) month or week. */
	private void turn(int step) {
		if (mMonthMode) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.clear();
			c.set(mShownYear, mShownMonth - 1 + step, 1);
			setShown(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, mWeekStart);
		} else {
			java.util.Calendar c = (java.util.Calendar) mWeekStart.clone();
			c.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
			java.util.Calendar mid = (java.util.Calendar) c.clone();
			mid.add(java.util.Calendar.DAY_OF_MONTH, 3);
			setShown(mid.get(java.util.Calendar.YEAR), mid.get(java.util.Calendar.MONTH) + 1, c);
		}
	}

	private static java.util.Calendar weekStartOf(Calendar day) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(day.getYear(), day.getMonth() - 1, day.getDay());
		c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
		return c;
	}

	private List<Calendar> weekDays() {
		List<Calendar> list = new ArrayList<Calendar>();
		java.util.Calendar c = (java.util.Calendar) mWeekStart.clone();
		for (int i = 0; i < 7; i++) {
			Calendar d = Calendar.of(c);
			d.setCurrentMonth(d.getMonth() == mSelected.getMonth() && d.getYear() == mSelected.getYear());
			list.add(d);
			c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	private void fill() {
		if (mMonthView != null) {
			mMonthView.mItems.clear();
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.clear();
			c.set(mShownYear, mShownMonth - 1, 1);
			int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			int offset = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
			c.add(java.util.Calendar.DAY_OF_MONTH, -offset);
			int cells = (offset + days + 6) / 7 * 7;
			for (int i = 0; i < cells; i++) {
				Calendar d = Calendar.of(c);
				d.setCurrentMonth(d.getMonth() == mShownMonth);
				mMonthView.mItems.add(d);
				c.add(java.util.Calendar.DAY_OF_MONTH, 1);
			}
			mMonthView.requestLayout();
		}
		if (mWeekView != null) {
			mWeekView.mItems.clear();
			mWeekView.mItems.addAll(weekDays());
			mWeekView.requestLayout();
		}
		invalidateCells();
	}

	private void invalidateCells() {
		if (mMonthView != null) {
			mMonthView.invalidate();
		}
		if (mWeekView != null) {
			mWeekView.invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			mSwiping = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSwiping) {
			mSwiping = false;
			turn(ev.getX() < mDownX ? 1 : -1);
		}
		return true;
	}

	public interface OnCalendarSelectListener {
		void onCalendarOutOfRange(Calendar calendar);

		void onCalendarSelect(Calendar calendar, boolean isClick);
	}

	public interface OnCalendarInterceptListener {
		boolean onCalendarIntercept(Calendar calendar);

		void onCalendarInterceptClick(Calendar calendar, boolean isClick);
	}

	public interface OnMonthChangeListener {
		void onMonthChange(int year, int month);
	}

	public interface OnWeekChangeListener {
		void onWeekChange(List<Calendar> weekCalendars);
	}

	public interface OnViewChangeListener {
		void onViewChange(boolean isMonthView);
	}
}
