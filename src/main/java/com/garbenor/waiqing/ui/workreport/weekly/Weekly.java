/*
 * Weekly report list item that keeps its week as a year-plus-week-number string. It derives from
 * that string a label and an epoch-seconds time, which the list uses to label and compare entries
 * by week.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import android.text.TextUtils;

import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.workreport.ListItem;
import com.garbenor.waiqing.ui.workreport.WorkReportUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Weekly extends ListItem{

	private static final long serialVersionUID = 1L;
	
	public Weekly(String id) {
		super(id);
	}

	public String week;
	public String week_title;
	public String week_summary;
	public String week_plan;
	public String next_week;
	
	public String next_content;
	
	@Override
	public String getWorkreportTimeDesc(){
		// A non-empty week_title wins; otherwise the label is built from week, with the year left
		// out.
		if(!TextUtils.isEmpty(week_title)){
			return week_title;
		}
		return WorkReportUtils.getWeekTimeFormatNoYears(week);
	}

	@Override
	public String getCurSummary() {
		return week_summary;
	}

	@Override
	public long getWorkreportTime() {
		// Sets up the parser's calendar so that weeks start on Monday and, with a minimum of one
		// day, week 1 is the week that contains the first of January.
		SimpleDateFormat sdf = DateFormatUtils.getDateFormat("yyyyww");
		sdf.getCalendar().setFirstDayOfWeek(Calendar.MONDAY);
		sdf.getCalendar().set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		sdf.getCalendar().setMinimalDaysInFirstWeek(1);
		// The parsed milliseconds are divided by 1000, so the result is in seconds.
		return DateFormatUtils.parseTime(week,sdf )/1000;
	}
	
	@Override
	public boolean isWorkreportTimeSame(long time) {
		// Both values are in seconds and are scaled to milliseconds before the week comparison.
		return DateUtils.isInSameWeek(time*1000, getWorkreportTime()*1000);
	}
}
