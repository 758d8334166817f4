// Stand-in for the haibin CalendarView library (not on Maven Central): one day of the calendar, with its
// scheme colour. toString() is yyyyMMdd, the key of CalendarView.addSchemeDate.
package com.haibin.calendarview;

import java.io.Serializable;

public class Calendar implements Serializable {
	private int year;
	private int month;
	private int day;
	private int schemeColor;
	private boolean currentMonth;

	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	/** 1 to 12 */
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
	public int getSchemeColor() { return schemeColor; }
	public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }

	/** Whether the day belongs to the month being shown. */
	public boolean isCurrentMonth() { return currentMonth; }
	void setCurrentMonth(boolean currentMonth) { this.currentMonth = currentMonth; }

	public boolean isCurrentDay() {
		java.util.Calendar now = java.util.Calendar.getInstance();
		return year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
				&& day == now.get(java.util.Calendar.DAY_OF_MONTH);
	}

	/** Local midnight at the start of the day. */
	public long getTimeInMillis() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}

	static Calendar of(java.util.Calendar c) {
		Calendar d = new Calendar();
		d.year = c.get(java.util.Calendar.YEAR);
		d.month = c.get(java.util.Calendar.MONTH) + 1;
		d.day = c.get(java.util.Calendar.DAY_OF_MONTH);
		return d;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
	}

	@Override
	public int hashCode() {
		return (year * 100 + month) * 100 + day;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day);
	}
}
