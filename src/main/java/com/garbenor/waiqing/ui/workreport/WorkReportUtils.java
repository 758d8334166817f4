/*
 * Maps a work-report function id ("35" daily, "36" weekly, "37" monthly, per the inline comments)
 * to server paths, data keys, display labels and type codes, and converts between week or month
 * strings and calendar values. Each id lookup is independent and returns an empty string for any
 * other id. The week methods share one Monday-start numbering: week 1 is the days of January
 * before the first Monday, or a full seven days when January 1 is a Monday. A six-character
 * "yyyyww" string of the kind getYearsWeekTime builds can be expanded by the getWeekTimeFormat
 * string variants. The remaining helpers build titles, the new-add flag and the remind label.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.workreport.daily.Daily;
import com.garbenor.waiqing.ui.workreport.monthly.Monthly;
import com.garbenor.waiqing.ui.workreport.weekly.Weekly;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Calendar;

public class WorkReportUtils {
	
	/**
	 * Pattern letters give year-month-day joined by dashes, followed by the weekday in
	 * parentheses.
	 */
	public static final String dfYMDE = "y-M-d(E)";
	
	/**
	 * Report-type name used in the server paths; any other id, including null, gives an empty
	 * string because the literal is the receiver of equals.
	 */
	public static String funIdToHttpReportType(String sFunId){
		if("35".equals(sFunId))
			return "daily";
		else if("36".equals(sFunId))
			return "weekly";
		else if("37".equals(sFunId))
			return "monthly";
		return "";
	}
	
	/**
	 * Numeric type code for a function id, matching httpTypeToFunId for the three known ids; any
	 * other id gives an empty string.
	 */
	public static String funIdToHttpType(String sFunId){
		if("35".equals(sFunId))
			return "1";
		else if("36".equals(sFunId))
			return "2";
		else if("37".equals(sFunId))
			return "3";
		return "";
	}
	
	/**
	 * Server path of the statistics list; each URL getter below uses the same three-way mapping
	 * and returns an empty string for other ids.
	 */
	public static String getStatisticUrl(String funId) {
		if("35".equals(funId)){//日报
			return "/workreport/statistics/dailyList";
		}else if("36".equals(funId)){//周报
			return "/workreport/statistics/weeklyList";
		}else if("37".equals(funId)){//月报
			return "/workreport/statistics/monthlyList";
		}
		return "";
	}
	
	public static String getNoSubmitUrl (String funId) {
		if("35".equals(funId)){//日报
			return "/workreport/daily/unSubmitList";
		}else if("36".equals(funId)){//周报
			return "/workreport/weekly/unSubmitList";
		}else if("37".equals(funId)){//月报
			return "/workreport/monthly/unSubmitList";
		}
		return "";
	}
	
	public static String getAllUrl (String funId) {
		if("35".equals(funId)){//日报
			return "/workreport/daily/totalList";
		}else if("36".equals(funId)){//周报
			return "/workreport/weekly/totalList";
		}else if("37".equals(funId)){//月报
			return "/workreport/monthly/totalList";
		}
		return "";
	}
	
	public static String getDataUrl(String funId){
		if("35".equals(funId)){//日报
			return "/workreport/daily/edit";
		}else if("36".equals(funId)){//周报
			return "/workreport/weekly/edit";
		}else if("37".equals(funId)){//月报
			return "/workreport/monthly/edit";
		}
		return "";
	}
	public static String getGroupUserUrl(String funId) {
		if("35".equals(funId)){//日报
			return "/workreport/daily/branch";
		}else if("36".equals(funId)){//周报
			return "/workreport/weekly/branch";
		}else if("37".equals(funId)){//月报
			return "/workreport/monthly/branch";
		}
		return "";
	}
	
	/**
	 * The monthly path has no underscore before the type name, so these three paths cannot be
	 * built from one pattern.
	 */
	public static String getDataUrlCode(String funId){
		if("35".equals(funId)){//日报
			return "/workreport/daily/edit_daily";
		}else if("36".equals(funId)){//周报
			return "/workreport/weekly/edit_weekly";
		}else if("37".equals(funId)){//月报
			return "/workreport/monthly/editmonthly";
		}
		return "";
	}
	
	/**
	 * Key of the report's date field, one per report type.
	 */
	public static String getDateKey(String funId){
		if("35".equals(funId)){//日报
			return "today_date";
		}else if("36".equals(funId)){//周报
			return "week";
		}else if("37".equals(funId)){//月报
			return "month";
		}
		return "";
	}
	
	public static String getSummaryKey(String funId){
		if("35".equals(funId)){//日报
			return "today_summary";
		}else if("36".equals(funId)){//周报
			return "week_summary";
		}else if("37".equals(funId)){//月报
			return "month_summary";
		}
		return "";
	}
	
	/**
	 * Labels are read from string resources through WUtils; other ids give an empty string.
	 */
	public static String getSummaryName(String funId) {
		if("35".equals(funId)){//日报
			return WUtils.getString(R.string.daily_today_summary);
		}else if("36".equals(funId)){//周报
			return WUtils.getString(R.string.weekly_cur_summary);
		}else if("37".equals(funId)){//月报
			return WUtils.getString(R.string.monthly_cur_summary);
		}
		return "";
	}
	
	public static String getCurPlanName(String funId){
		if("35".equals(funId)){//日报
			return WUtils.getString(R.string.daily_today_plan);
		}else if("36".equals(funId)){//周报
			return WUtils.getString(R.string.weekly_cur_plan);
		}else if("37".equals(funId)){//月报
			return WUtils.getString(R.string.monthly_cur_plan);
		}
		return "";
	}
	
	/**
	 * Weekly and monthly reports share the key next_content; only daily uses tomorrow_content.
	 */
	public static String getNextPlanKey(String funId){
		if("35".equals(funId)){//日报
			return "tomorrow_content";
		}else if("36".equals(funId)){//周报
			return "next_content";
		}else if("37".equals(funId)){//月报
			return "next_content";
		}
		return "";
	}
	
	public static String getNextPlanName(String funId){
		if("35".equals(funId)){//日报
			return WUtils.getString(R.string.daily_tomorrow_plan);
		}else if("36".equals(funId)){//周报
			return WUtils.getString(R.string.weekly_next_plan);
		}else if("37".equals(funId)){//月报
			return WUtils.getString(R.string.monthly_next_plan);
		}
		return "";
	}
	
	/**
	 * Every code other than "1" and "2", including null, empty or unknown values, maps to the
	 * monthly id "37", so an unknown id sent through funIdToHttpType and back comes out as "37".
	 */
	public static String httpTypeToFunId(String httpType){
		if("1".equals(httpType))
			return "35";
		else if ("2".equals(httpType))
			return "36";
		return "37";
	}
	
	/**
	 * 35 gives template id 3, 36 gives 4, 37 gives 5, anything else an empty string.
	 */
	public static String getTempletId(String funId) {
		return "35".equals(funId) ? "3" : ("36".equals(funId) ? "4" : ("37"
				.equals(funId) ? "5" : ""));
	}
	
	/**
	 * The id comes first: info "read" with id "12" yields "12-read".
	 */
	public static String buildReadInfoId(String info,String id){
		return id+"-"+info;
	}
	
	public static String getWorkReportWeek(long startTime,long endTime) {
		return TimeUtils.getWeekStartToEndTimeDesc(startTime, endTime);
	}
	
	public static String getWeekTimeFormat (long weekTime){
		return TimeUtils.getWeekTimeFormat(weekTime);
	}
	
	/**
	 * Returns the year followed by a two-digit Monday-start week number; 0 is treated as no time
	 * and gives an empty string. Example: in a year whose January 1 is a Wednesday, week 1 covers
	 * days 1 to 5 and week 2 days 6 to 12, so day 10 yields the year followed by "02".
	 */
	public static String getYearsWeekTime(long weekTime){
		if(0==weekTime){
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(weekTime);
		//年份
		int years=calendar.get(Calendar.YEAR);
		//一年中的最大天数
		int lastDay=calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		//获取当前日在一年中的第几天
		int curDay =calendar.get(Calendar.DAY_OF_YEAR);
		// Moving to day 1 keeps the year but changes the weekday, so lastDay and curDay must be
		// read before this.
		calendar.set(Calendar.DAY_OF_YEAR, 1);//当前设置为一年中的第一天
		//当前日期是以星期几开始的(1-周日，2-周一，…，7-周六)
		int firstDayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
		int week=1;
		// i is advanced inside the body to the Sunday ending each week, so the loop's own i++
		// moves it to the next Monday.
		for (int i = 1; i <= lastDay; i++) {
			//以周一为一周的第一天
			if(firstDayOfWeek==Calendar.MONDAY){
				i=i+6;
				if(i<curDay){
					week++;
					firstDayOfWeek=Calendar.MONDAY;
				}else{
					//如果设置的当前日期在当前周的星期天之后为新的一年
					if(i>lastDay){
						// A day in a final week whose Sunday falls past the year's last day is
						// reported as week 01 of the following year.
						years++;
						week=1;
					}
					break;
				}
			}else{
				//如果当前天不是以周一开始，查看该周是否超过指定的日期
				int leftCount=(Calendar.MONDAY-firstDayOfWeek+7)%7;//当前周的剩余天数
				if(leftCount==0){
					leftCount=1;
				}
				// Example: January 1 on a Wednesday (DAY_OF_WEEK 4) gives leftCount (2-4+7)%7 = 5,
				// so i becomes 5, the first Sunday; on a Sunday it gives 1 and week 1 is only day
				// 1.
				i=i+leftCount-1;
				if(i>=curDay){
					if(i>lastDay){
						years++;
						week=1;
					}
					break;
				}else{
					week++;
					//设置为下一周的第一天，即周一
					firstDayOfWeek=Calendar.MONDAY;
				}
			}
		}
		// Zero-padding keeps the result six characters, the length the getWeekTimeFormat string
		// variants require.
		return years+String.format("%02d", week);
	}
	
	
	/**
	 * Expands "yyyyww" into the weekindex label plus the week's start and end dates in
	 * parentheses; empty or non-six-character input gives an empty string, and non-digit input
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static String getWeekTimeFormat(String weeksTime){
		if(TextUtils.isEmpty(weeksTime)){
			return "";
		}
		if(6!=weeksTime.length()){
			return "";
		}
		int years=Integer.valueOf(weeksTime.substring(0, 4)).intValue();
		int weeks=Integer.valueOf(weeksTime.substring(4, 6)).intValue();
		Calendar calendar = Calendar.getInstance();
		// Only year, month and day are set, so the time of day stays at the moment of the call;
		// the walk below reads only day-of-year values.
		calendar.set(years, Calendar.JANUARY, 1);
		int lastDay=calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, 1);//当前设置为一年中的第一天
		//当前日期是以星期几开始的(1-周日，2-周一，…，7-周六)
		int firstDayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
		int week=1;
		int curDay=1;
		String time="";
		for (int i = 1; i <= lastDay; i++) {
			//以周一为一周的第一天
			if(firstDayOfWeek==Calendar.MONDAY){
				curDay=i+6;
				if(weeks==week){
					// The end of the last week is clamped to December 31 of the same year, whereas
					// getYearsWeekTime counts such a week in the next year.
					if(curDay>lastDay){
						curDay=lastDay;
					}
					calendar.set(Calendar.DAY_OF_YEAR, i);
					time="("+years+"-"+String.format("%02d",(calendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
					break;
				}
				week++;
				firstDayOfWeek=Calendar.MONDAY;
			}else{
				//如果当前天不是以周一开始，查看该周是否超过指定的日期
				int leftCount=(Calendar.MONDAY-firstDayOfWeek+7)%7;//当前周的剩余天数
				if(leftCount==0){
					leftCount=1;
				}
				curDay=i+leftCount-1;
				if(weeks==week){
					if(curDay>lastDay){
						curDay=lastDay;
					}
					//第一周从上一年开始
					Calendar endCalendar= Calendar.getInstance();
					endCalendar.set(Calendar.YEAR,(years-1));
					int yearLastDay=endCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
					// Example: with January 1 a Wednesday, curDay is 5, so the start is day
					// yearLastDay-(6-5) of years-1, December 30, the Monday before January 1.
					endCalendar.set(Calendar.DAY_OF_YEAR,yearLastDay-(6-curDay));
					time="("+(years-1)+"-"+String.format("%02d",(endCalendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",endCalendar.get(Calendar.DAY_OF_MONTH));
					break;
				}
				week++;
				//设置为下一周的第一天，即周一
				firstDayOfWeek=Calendar.MONDAY;
			}
			// After a non-matching week, i jumps to that week's Sunday so the loop's increment
			// lands on the next Monday.
			i=curDay;
		}
		//未找到指定的周时，结束日期取一年中的第一天
		if("".equals(time)){
			// Week 00 or a number past the year's last week never matches, so time stays empty and
			// the label shows the count the loop reached instead of the requested week.
			curDay=1;
		}
		String returnStr=WQApplication.getApplication().getString(R.string.weekindex, week);
		// calendar still holds years, so the end date falls in the requested year, but only its
		// month and day are printed.
		calendar.set(Calendar.DAY_OF_YEAR, curDay);
		returnStr+=time+"~"+String.format("%02d",(calendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+")";
		return returnStr;
	}
	/**
	 * Same week walk as getWeekTimeFormat(String); only the output differs: a colon precedes the
	 * start date and no closing parenthesis is added.
	 */
	public static String getWeekTimeFormatNoBrackets(String weeksTime){
		if(TextUtils.isEmpty(weeksTime)){
			return "";
		}
		if(6!=weeksTime.length()){
			return "";
		}
		int years=Integer.valueOf(weeksTime.substring(0, 4)).intValue();
		int weeks=Integer.valueOf(weeksTime.substring(4, 6)).intValue();
		Calendar calendar = Calendar.getInstance();
		calendar.set(years, Calendar.JANUARY, 1);
		int lastDay=calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, 1);//当前设置为一年中的第一天
		//当前日期是以星期几开始的(1-周日，2-周一，…，7-周六)
		int firstDayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
		int week=1;
		int curDay=1;
		String time="";
		for (int i = 1; i <= lastDay; i++) {
			//以周一为一周的第一天
			if(firstDayOfWeek==Calendar.MONDAY){
				curDay=i+6;
				if(weeks==week){
					if(curDay>lastDay){
						curDay=lastDay;
					}
					calendar.set(Calendar.DAY_OF_YEAR, i);
					time=":"+years+"-"+String.format("%02d",(calendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
					break;
				}
				week++;
				firstDayOfWeek=Calendar.MONDAY;
			}else{
				//如果当前天不是以周一开始，查看该周是否超过指定的日期
				int leftCount=(Calendar.MONDAY-firstDayOfWeek+7)%7;//当前周的剩余天数
				if(leftCount==0){
					leftCount=1;
				}
				curDay=i+leftCount-1;
				if(weeks==week){
					if(curDay>lastDay){
						curDay=lastDay;
					}
					//第一周从上一年开始
					Calendar endCalendar= Calendar.getInstance();
					endCalendar.set(Calendar.YEAR,(years-1));
					int yearLastDay=endCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
					endCalendar.set(Calendar.DAY_OF_YEAR,yearLastDay-(6-curDay));
					time=":"+(years-1)+"-"+String.format("%02d",(endCalendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",endCalendar.get(Calendar.DAY_OF_MONTH));
					break;
				}
				week++;
				//设置为下一周的第一天，即周一
				firstDayOfWeek=Calendar.MONDAY;
			}
			i=curDay;
		}
		//未找到指定的周时，结束日期取一年中的第一天
		if("".equals(time)){
			curDay=1;
		}
		String returnStr=WQApplication.getApplication().getString(R.string.weekindex, week);
		calendar.set(Calendar.DAY_OF_YEAR, curDay);
		returnStr+=time+"~"+String.format("%02d",(calendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
		return returnStr;
	}
	/**
	 * Same week walk again, with the start date reduced to month and day, so neither date shows a
	 * year.
	 */
	public static String getWeekTimeFormatNoYears(String weeksTime){
		if(TextUtils.isEmpty(weeksTime)){
			return "";
		}
		if(6!=weeksTime.length()){
			return "";
		}
		int years=Integer.valueOf(weeksTime.substring(0, 4)).intValue();
		int weeks=Integer.valueOf(weeksTime.substring(4, 6)).intValue();
		Calendar calendar = Calendar.getInstance();
		calendar.set(years, Calendar.JANUARY, 1);
		int lastDay=calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, 1);//当前设置为一年中的第一天
		//当前日期是以星期几开始的(1-周日，2-周一，…，7-周六)
		int firstDayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
		int week=1;
		int curDay=1;
		String time="";
		for (int i = 1; i <= lastDay; i++) {
			//以周一为一周的第一天
			if(firstDayOfWeek==Calendar.MONDAY){
				curDay=i+6;
				if(weeks==week){
					if(curDay>lastDay){
						curDay=lastDay;
					}
					calendar.set(Calendar.DAY_OF_YEAR, i);
					time=":"+String.format("%02d",(calendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
					break;
				}
				week++;
				firstDayOfWeek=Calendar.MONDAY;
			}else{
				//如果当前天不是以周一开始，查看该周是否超过指定的日期
				int leftCount=(Calendar.MONDAY-firstDayOfWeek+7)%7;//当前周的剩余天数
				if(leftCount==0){
					leftCount=1;
				}
				curDay=i+leftCount-1;
				if(weeks==week){
					if(curDay>lastDay){
						curDay=lastDay;
					}
					//第一周从上一年开始
					Calendar endCalendar= Calendar.getInstance();
					endCalendar.set(Calendar.YEAR,(years-1));
					int yearLastDay=endCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
					endCalendar.set(Calendar.DAY_OF_YEAR,yearLastDay-(6-curDay));
					time=":"+String.format("%02d",(endCalendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",endCalendar.get(Calendar.DAY_OF_MONTH));
					break;
				}
				week++;
				//设置为下一周的第一天，即周一
				firstDayOfWeek=Calendar.MONDAY;
			}
			i=curDay;
		}
		//未找到指定的周时，结束日期取一年中的第一天
		if("".equals(time)){
			curDay=1;
		}
		String returnStr=WQApplication.getApplication().getString(R.string.weekindex, week);
		calendar.set(Calendar.DAY_OF_YEAR, curDay);
		returnStr+=time+"~"+String.format("%02d",(calendar.get(Calendar.MONTH)+1))+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
		return returnStr;
	}
	
	/**
	 * sWeek is a time in seconds, multiplied by 1000 for getWeeks; Long.valueOf throws
	 * NumberFormatException on null or non-numeric input.
	 */
	public static String getWeekTimeFormatOnlyWeek(String sWeek){
		return WQApplication.getApplication().getString(R.string.weekindex,
				getWeeks(Long.valueOf(sWeek) * 1000));
	}
	
	public static long getWeekTimeMillis(String weeksTime){
		return TimeUtils.getWeekTimeMillis(weeksTime);
	}
	
	/**
	 * Parses "yyyyMM" into the millis of that month's first day; empty, wrong-length or
	 * out-of-range month input returns 0, so 0 doubles as the no-value result.
	 */
	public static long getMonthTimeMillis (String monthTime){
		if(TextUtils.isEmpty(monthTime)){
			return 0;
		}
		if(6!=monthTime.length()){
			return 0;
		}
		int years=Integer.valueOf(monthTime.substring(0, 4)).intValue();
		int month=Integer.valueOf(monthTime.substring(4, 6)).intValue();
		if(month>12||month<1){
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence month-1: a string ending in "03" gives March 1.
		// Hours, minutes, seconds and millis keep the current time, so two calls for the same
		// month return different values.
		calendar.set(years, month-1, 1);
		return calendar.getTimeInMillis();
	}
	
	public static long getWeekTimeMillis(int futureNum, int week){
		return TimeUtils.getWeekTimeMillis(futureNum, week);
	}

	/**
	 * Same Monday-start walk as getYearsWeekTime, returning only the week number; a day in a final
	 * week that spills into the next year gives 1 with no sign of the year change.
	 */
	public static int getWeeks(long time) {
		int week = 1;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// 一年中的最大天数
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		// 获取当前日在一年中的第几天
		int curDay = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, 1);// 当前设置为一年中的第一天
		// 当前日期是以星期几开始的(1-周日，2-周一，…，7-周六)
		int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		for (int i = 1; i <= lastDay; i++) {
			// 以周一为一周的第一天
			if (firstDayOfWeek == Calendar.MONDAY) {
				i = i + 6;
				if (i < curDay) {
					week++;
					firstDayOfWeek = Calendar.MONDAY;
				} else {
					// 如果设置的当前日期在当前周的星期天之后为新的一年
					if (i > lastDay) {
						week = 1;
					}
					break;
				}
			} else {
				// 如果当前天不是以周一开始，查看该周是否超过指定的日期
				int leftCount = (Calendar.MONDAY - firstDayOfWeek + 7) % 7;// 当前周的剩余天数
				if (leftCount == 0) {
					leftCount = 1;
				}
				i = i + leftCount - 1;
				if (i >= curDay) {
					if (i > lastDay) {
						week = 1;
					}
					break;
				} else {
					week++;
					// 设置为下一周的第一天，即周一
					firstDayOfWeek = Calendar.MONDAY;
				}
			}
		}
		return week;
	}
	
	public static String getStatisticTitle(Activity activity){
		return getStatisticTitle(WUtils.getFunId(activity));
	}
	
	/**
	 * The configured short name is used, or FunUtils' function name when it is empty, followed by
	 * the statistics suffix; getFillText builds its name the same way with the write prefix in
	 * front.
	 */
	public static String getStatisticTitle(String funId) {
		FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
		String sName = config.getShortName();
		if(TextUtils.isEmpty(sName)){
			sName = FunUtils.getFunName(funId, null);
		}
		return sName + WUtils.getString(R.string.statistics);
	}
	
	public static String getFillText(String funId){
		FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
		String sName = config.getShortName();
		if(TextUtils.isEmpty(sName)){
			sName = FunUtils.getFunName(funId, null);
		}
		return new StringBuffer(WUtils.getString(R.string.write))
						.append(sName).toString();
	}
	
	/**
	 * isNewAdd reads the same "new_add" key from the activity's intent, so this bundle only takes
	 * effect once it is among that intent's extras.
	 */
	public static Bundle buildNewAddBundle(){
		Bundle b = new Bundle();
		b.putBoolean("new_add", true);
		return b;
	}
	/**
	 * A missing extra reads as false.
	 */
	public static boolean isNewAdd(Activity activity){
		return activity.getIntent().getBooleanExtra("new_add", false);
	}
	
	/**
	 * Chooses the date field and format by the item's concrete report type; any other ListItem,
	 * including null since instanceof is then false, gives an empty string.
	 */
	public static String formatDate(ListItem li) {
		if(li instanceof Daily){
			return DateFormatUtils.format(((Daily)li).today_date,DateFormatUtils.getBarsYMd());
		}
		if(li instanceof Weekly){
			return getWeekTimeFormat(((Weekly)li).week);
		}
		if(li instanceof Monthly){
			return DateFormatUtils.format(((Monthly)li).month_time,DateFormatUtils.getBarsYM());
		}
		return "";
	}
	
	/**
	 * Whenever uuid is the local user the write prompt is shown, whatever flag says; the
	 * TextView's context is cast to Activity to find the function id, which throws
	 * ClassCastException if it is not one. For other users "no_dis" hides the view and any other
	 * flag shows the remind text.
	 */
	public static void setRemind(TextView tv,String uuid,String flag){
		if(IMKernel.isLocalUser(uuid)){
			tv.setVisibility(View.VISIBLE);
			FunctionConfiguration config = FunctionManager.getFunctionConfiguration(WUtils.getFunId((Activity) tv.getContext()));
			tv.setText(WUtils.getString(R.string.write) + config.getShortName());
		}else if ("no_dis".equals(flag)) {
			tv.setVisibility(View.GONE);
		}else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.workreport_remind);
		}
	}

}
