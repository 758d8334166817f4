/*
 * Monthly report list item that keeps its month as a yyyyMM string. It derives from that string
 * both a display label and an epoch-seconds time, which the list uses to label and compare entries
 * by month.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.workreport.ListItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class Monthly extends ListItem{

	private static final long serialVersionUID = 1L;
	
	public Monthly(String id) {
		super(id);
	}

	public String month;
	public String month_summary;
	public String month_plan;
	public String next_month;
	
	public long month_time;
	
	public String next_content;

	@Override
	public String getWorkreportTimeDesc() {
		// Splits the yyyyMM string by position, so "202403" gives "2024-03"; a month shorter than
		// six characters throws.
		return month.substring(0, 4)+"-"+month.substring(4, 6);
	}

	@Override
	public String getCurSummary() {
		return month_summary;
	}

	@Override
	public long getWorkreportTime() {
		// Parses month with the pattern yyyyMM and divides by 1000, so the result is in seconds.
		return DateFormatUtils.parseTime(month, "yyyyMM")/1000;
	}
	
	@Override
	public boolean isWorkreportTimeSame(long time) {
		// The argument and getWorkreportTime are both in seconds, so each is scaled back to
		// milliseconds before the month comparison.
		return DateUtils.isInSameMonth(time*1000, getWorkreportTime()*1000);
	}
}
