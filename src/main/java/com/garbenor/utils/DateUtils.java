package com.garbenor.utils;

import java.util.Calendar;

/**
 * Day, week (Monday first), month and quarter arithmetic on millisecond times.
 */
public class DateUtils {

	/** A calendar per thread for callers that set it before each use. */
	public static final ThreadLocal<Calendar> ThreadLocalCalendar = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}
	};

	/** A second calendar per thread, for use beside the first. */
	public static final ThreadLocal<Calendar> ThreadLocalCalendar2 = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}
	};

	private static Calendar calendar(long time) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTimeInMillis(time);
		return c;
	}

	private static long now() {
		return com.garbenor.core.XApplication.getFixSystemTime();
	}

	private static void toDayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static void toDayEnd(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
	}

	// ---- comparisons

	public static boolean isDateDayEqual(long t1, long t2) {
		Calendar c1 = calendar(t1), c2 = calendar(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(long time) {
		return isDateDayEqual(time, now());
	}

	public static boolean isYestoday(long time) {
		return isDateDayEqual(time, getTimePrevDay(now()));
	}

	public static boolean isInSameYear(long t1, long t2) {
		return calendar(t1).get(Calendar.YEAR) == calendar(t2).get(Calendar.YEAR);
	}

	public static boolean isInSameMonth(long t1, long t2) {
		Calendar c1 = calendar(t1), c2 = calendar(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	public static boolean isInSameWeek(long t1, long t2) {
		return getWeekFirstDay(t1) == getWeekFirstDay(t2);
	}

	public static boolean isInCurrentYear(long time) {
		return isInSameYear(time, now());
	}

	public static boolean isInCurrentMonth(long time) {
		return isInSameMonth(time, now());
	}

	public static boolean isInCurrentWeek(long time) {
		return isInSameWeek(time, now());
	}

	// ---- moves (same clock time)

	public static long getTimeNextDay(long time) {
		return add(time, Calendar.DAY_OF_MONTH, 1);
	}

	public static long getTimePrevDay(long time) {
		return add(time, Calendar.DAY_OF_MONTH, -1);
	}

	public static long getNextWeek(long time) {
		return add(time, Calendar.WEEK_OF_YEAR, 1);
	}

	public static long getPrevWeek(long time) {
		return add(time, Calendar.WEEK_OF_YEAR, -1);
	}

	public static long getTimeNextMonth(long time) {
		return add(time, Calendar.MONTH, 1);
	}

	public static long getTimePrevMonth(long time) {
		return add(time, Calendar.MONTH, -1);
	}

	private static long add(long time, int field, int amount) {
		Calendar c = calendar(time);
		c.add(field, amount);
		return c.getTimeInMillis();
	}

	// ---- bounds: first day at 00:00:00.000, last day at 23:59:59.999

	public static long getWeekFirstDay(long time) {
		Calendar c = calendar(time);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		toDayStart(c);
		return c.getTimeInMillis();
	}

	public static long getWeekLastDay(long time) {
		Calendar c = calendar(getWeekFirstDay(time));
		c.add(Calendar.DAY_OF_MONTH, 6);
		toDayEnd(c);
		return c.getTimeInMillis();
	}

	public static long getMonthFirstDay(long time) {
		Calendar c = calendar(time);
		c.set(Calendar.DAY_OF_MONTH, 1);
		toDayStart(c);
		return c.getTimeInMillis();
	}

	public static long getMonthLastDay(long time) {
		Calendar c = calendar(time);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		toDayEnd(c);
		return c.getTimeInMillis();
	}

	public static long getQuarterFirstDay(long time) {
		Calendar c = calendar(time);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		c.set(Calendar.DAY_OF_MONTH, 1);
		toDayStart(c);
		return c.getTimeInMillis();
	}

	public static long getQuarterLastDay(long time) {
		Calendar c = calendar(getQuarterFirstDay(time));
		c.add(Calendar.MONTH, 2);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		toDayEnd(c);
		return c.getTimeInMillis();
	}
}
