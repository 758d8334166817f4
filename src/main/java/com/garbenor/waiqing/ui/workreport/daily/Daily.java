/*
 * Work-report list item for one daily report, holding today's plan and summary plus the next
 * plan's date and text. It supplies the base item's time-based hooks from today_date, which is
 * stored in seconds.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.workreport.ListItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class Daily extends ListItem {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Day of the report in epoch seconds, multiplied by 1000 wherever millisecond comparisons are
	 * needed.
	 */
	public long today_date;
	public String today_plan;
	public String today_summary;
	public long tomorrow_date;
	public String tomorrow_content; // 明天的日志内容
	
	public Daily(String id) {
		super(id);
	}
	
	@Override
	public boolean isWorkreportTimeSame(long time) {
		// Both values are in seconds, so both are scaled to milliseconds before comparing calendar
		// days.
		return DateUtils.isDateDayEqual(time * 1000, today_date * 1000);
	}
	
	@Override
	public String getWorkreportTimeDesc() {
		return DateFormatUtils.format(today_date, DateFormatUtils.getDateFormat("y-M-d(E)"));
	}
	
	@Override
	public String getCurSummary() {
		return today_summary;
	}
	
	@Override
	public long getWorkreportTime() {
		return today_date;
	}
}
