/*
 * Turns timestamps and durations into localized display text, and turns named periods into start
 * and end ranges. Timestamps and durations are mostly seconds, converted to milliseconds where
 * DateUtils or Calendar need them, and shown text comes from string resources through WUtils or
 * the application context. The week helpers walk the year from January 1: the days up to the first
 * Sunday form week 1, and each later seven-day run starting on a Monday is the next week.
 * buildStartAndEndTime maps a period label to a second range, and calculateTimeName reverses this
 * by rebuilding each range from the current corrected clock and comparing exactly.
 */
package com.garbenor.waiqing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	/**按年月格式化时间*/
	public static String buildHttpValueMonth(long timeSecond) {
		return DateFormatUtils.format(timeSecond, DateFormatUtils.getDirectYM());
	}

	/**若是今天,显示x(分钟\小时前...),昨天 HH:mm,同一年MM-dd HH:mm,否则 yyyy-MM-dd
	 * 格式化时间戳 (秒)*/
	public static String formatTime(long time){
		// Only the DateUtils day checks get milliseconds; the DateFormatUtils calls below are
		// given the original seconds.
		long mills = time * 1000;
		// Checks run from the narrowest period outward, so a time from today never reaches the
		// yesterday or same-year formats.
		if(DateUtils.isToday(mills)){
			// getFixSystemTime is in milliseconds, so this gives the elapsed seconds. A future
			// timestamp is counted as zero elapsed seconds.
			return getDisTimeShow(Math.max(0, XApplication.getFixSystemTime() /1000 - time)) + WUtils.getString(R.string.qian);
		}
		if(DateUtils.isYestoday(mills)){
			return WUtils.getString(R.string.yesterday)+ "  " + DateFormatUtils.format(time, DateFormatUtils.getHm());
		}
		if(DateUtils.isInCurrentYear(mills)){
			return DateFormatUtils.format(time, DateFormatUtils.getBarsMdHm());
		}
		return DateFormatUtils.format(time, DateFormatUtils.getBarsYMd());
	}
	
	/**若不足1分钟,显示为1分钟*/
	public static String getDisTimeShow(long time) {
		// A negative duration gives an empty string rather than a count.
		if (time < 0) {
			return "";
		}
		// Seconds are floored to minutes, and from 60 minutes on only whole hours are shown,
		// dropping leftover minutes. Example: 7260 s is 121 minutes, shown as 2 hours; 30 s and 0
		// s both floor to 0 and are shown as 1 minute.
		long totalMinute = time / 60;
		if (totalMinute >= 60) {
			long hour = totalMinute / 60;
			long minute = totalMinute % 60;
			return hour + WUtils.getString(R.string.hour);
		} else {
			totalMinute = (totalMinute == 0) ? 1 : totalMinute;
			return totalMinute + WUtils.getString(R.string.fenzhong);
		}

	}

	/**分钟,小时单位不一样*/
	public static String getDisTimeShow(long time, boolean br, boolean isHomeL) {
		if (time < 0) {
			return "";
		}
		// Example: 3900 s is 65 minutes, giving 1 hour, then a line break if br is set, then 5
		// with R.string.fenzhong when isHomeL is true and R.string.fen otherwise; 7200 s gives
		// just 2 hours.
		long totalMinute = time / 60;
		if (totalMinute >= 60) {
			long hour = totalMinute / 60;
			long minute = totalMinute % 60;
			if (minute > 0) {
				return hour + WUtils.getString(R.string.hour)
						+ (br ? "\n" : "") + minute
						+ WUtils.getString(isHomeL ? R.string.fenzhong : R.string.fen);
			} else {
				return hour + WUtils.getString(R.string.hour);
			}
		} else {
			// Unlike the one-argument version, a zero duration stays 0 minutes; only 1 to 59
			// seconds are raised to 1 minute.
			totalMinute = ((totalMinute == 0) && (time > 0)) ? 1 : totalMinute;
			return totalMinute + WUtils.getString(isHomeL?R.string.fenzhong:R.string.fen);
		}
	}
	
	/**不足整小时的部分按1小时计*/
	public static String getDisHourShow(long time) {
		if (time < 0) {
			return "";
		}
		// Any leftover seconds count as a whole hour. Example: 3660 s and 3630 s both show 2
		// hours.
		long totalMinute = time / 60;
		long hour = totalMinute / 60;
		if (time % 3600 > 0) {
			return (hour + 1) + WUtils.getString(R.string.hour);
		} else {
			return hour + WUtils.getString(R.string.hour);
		}
	}

	public static String getDisDayShow(long time) {
		if (time < 0) {
			return "";
		}
		// Integer division floors to whole days, so 86399 s shows 0 days and 172799 s shows 1 day.
		long days = time / 60 / 60 /24;
		return days +WUtils.getString(R.string. day);
	}

	/** 将两个时间的差 转成多少时间 和 多少时间--- */
	public static String getTimeQuantum(long startTime, long endTime) {
		final Context ct = XApplication.getApplication();
		// A zero on either side gives an empty string, as does an end that is not after the start.
		if (startTime != 0 && endTime != 0) {
			long time = (endTime - startTime);
			if (time <= 0)
				return "";
			// Bounds are inclusive: exactly 3600 s shows as 60 minutes, not 1 hour, and exactly 24
			// hours stays in the hours branch.
			long totalMinute = time / 60;
			/** 不足一分钟 */
			if (totalMinute == 0) {
				return "1" + ct.getString(R.string.fenzhong);
			} else if (totalMinute <= 60) {
				/** 分钟之内 */
				return  totalMinute + ct.getString(R.string.fenzhong);
			} else {
				long totalHour = totalMinute / 60;
				long minnute = totalMinute % 60;
				if (totalHour <= 24) {
					/** 小时之内 */
					if (minnute == 0) {
						return totalHour + ct.getString(R.string.hour);
					} else {
						return totalHour + ct.getString(R.string.hour) + minnute
								+ ct.getString(R.string.fenzhong);
					}
				} else {
					// Past 24 hours the value is split into days, hours and minutes, and a zero
					// hour part is left out only when minutes are also zero. Example: 90300 s is
					// 25 hours 5 minutes, shown as 1 day 1 hour 5 minutes; 173100 s shows 2 days 0
					// hours 5 minutes.
					long totalDay = totalHour / 24;
					long hour = totalHour % 24;
					if (minnute == 0) {
						if (hour == 0) {
							return totalDay + ct.getString(R.string.day);
						} else {
							return totalDay + ct.getString(R.string.day) + hour
									+ ct.getString(R.string.hour);
						}
					} else {
						return totalDay + ct.getString(R.string.day) + hour
								+ ct.getString(R.string.hour) + minnute
								+ ct.getString(R.string.fenzhong);
					}
				}
			}
		} else
			return "";
	}

	/** 两个时间相差多少小时*/
	public static int getDisHours(long startTime, long endTime) {
		// Partial hours are floored, any non-positive difference gives 0, and the long quotient is
		// cast to int.
		long time = (endTime - startTime);
		if (time > 0)
			return (int) (time / 3600);
		else
			return 0;
	}
	
	/** 两个时间相差多少天*/
	public static int getDisDays(long startTime, long endTime) {
		// Floors to whole 86400-second days; a non-positive difference gives 0.
		long time = (endTime - startTime);
		if (time > 0)
			return (int) (time / 86400);
		else
			return 0;
	}
	
	public static String getStartToEndTimeDesc(long start,long end){
		return getStartToEndTimeDesc(start, end, DateFormatUtils.getYMd());
	}
	
	public static String getStartToEndTimeDesc(long start,long end,SimpleDateFormat fs){
		StringBuffer sb = new StringBuffer();
		// A zero start marks an open beginning: only the end is shown, with R.string.zhiqian on a
		// second line.
		if (start == 0) {
			sb.append(DateFormatUtils.format(end, fs));
			sb.append("\n");
			sb.append(WUtils.getString(R.string.zhiqian));
		} else {
			sb.append(DateFormatUtils.format(start, fs));
			sb.append("\n");
			// An end of 0 or Long.MAX_VALUE marks an open end, shown as R.string.zhihou.
			if (end == 0 || end == Long.MAX_VALUE) {
				sb.append(WUtils.getString(R.string.zhihou));
			} else {
				sb.append(DateFormatUtils.format(end, fs));
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 根据毫秒，转化成第几周，开始时间-结束时间，如：第X周(yyyy-MM-dd~MM-dd)
	 */
	public static String getWeekTimeFormat(long millis){
	      // The Calendar uses the default time zone; cur keeps the target's day of the year before
	      // date is moved to January 1 to find the weekday the year starts on.
	      Calendar date = Calendar.getInstance();
	      date.setTimeInMillis(millis);
	      int year = date.get(Calendar.YEAR);
	      int maxDay = date.getActualMaximum(Calendar.DAY_OF_YEAR);
	      int cur = date.get(Calendar.DAY_OF_YEAR);
	      date.set(Calendar.DAY_OF_YEAR, 1);
	      
	      int first = date.get(Calendar.DAY_OF_WEEK);
	      int start = 1;
	      int week = 1;
	      int last = 1;
	      String startTime = "";
	      String endTime = "";
	      // Example: if January 1 is a Wednesday and the target is January 10, the partial week
	      // ends on day 5, week 2 covers days 6 to 12, and the result is week 2 with
	      // (year-01-06~01-12).
	      while(start <= maxDay){
	          // When January 1 is not a Monday, the days through the first Sunday form week 1. add
	          // counts them: 1 for Sunday, else SATURDAY - first + 2, so a Wednesday (4) gives 5
	          // days.
	          if(Calendar.MONDAY != first){
	              int add = 1;
	              if(Calendar.SUNDAY != first){
	                  add = Calendar.SATURDAY - first + 2;
	              }
	              last = start + add - 1;
	              // The target is in that partial week, so the shown week starts on the Monday in
	              // the previous year. With last = 5, the offset 6 - last is 1, giving the day
	              // before December 31.
	              if(last >= cur){
	                  Calendar pre = Calendar.getInstance();
	                  pre.set(Calendar.YEAR, year-1);
	                  pre.set(Calendar.DAY_OF_YEAR, pre.getActualMaximum(Calendar.DAY_OF_YEAR) - (6 - last));
	                  startTime = "("+(year-1)+"-"+String.format("%02d", pre.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", pre.get(Calendar.DATE));
	                  date.set(Calendar.DAY_OF_YEAR, last);
	                  endTime = String.format("%02d", date.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", date.get(Calendar.DATE))+")";
	                  break;
	              }else{
	                  // Every later week starts on a Monday and runs seven days.
	                  first = Calendar.MONDAY;
	                  start += add;
	                  week++;
	                  continue;
	              }
	          }
	          last = start + 6;
	          if(last >= cur){
	              date.set(Calendar.DAY_OF_YEAR, start);
	              startTime = "("+year+"-"+String.format("%02d", date.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", date.get(Calendar.DATE));
	              // If the week runs past December 31, its end date comes from the next year and
	              // the week is numbered 1, the same number the next year gives its partial first
	              // week.
	              if(last > maxDay){
	                  Calendar next = Calendar.getInstance();
	                  next.set(Calendar.YEAR, year+1);
	                  next.set(Calendar.DAY_OF_YEAR, last - maxDay);
	                  endTime = String.format("%02d", next.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", next.get(Calendar.DATE))+")";
	                  week = 1;
	              }else{
	                  date.set(Calendar.DAY_OF_YEAR, last);
	                  endTime = String.format("%02d", date.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", date.get(Calendar.DATE))+")";  
	              }
	              break;
	          }
	          first = Calendar.MONDAY;
	          start = last + 1;
	          week++;
	      }
	      
		// R.string.weekindex is formatted with the week number, then the bracketed date range is
		// appended.
		StringBuffer sb = new StringBuffer(WQApplication.getApplication()
				.getString(R.string.weekindex, week));
		sb.append(startTime+"~"+endTime);
	      return sb.toString();
	}
	/**Returns the first day time mills in week.
	 * @param weekCode the format is yyyyww,如：2014-01周，weekCode为201401
	 * @return 0 means failed*/
	public static long getWeekTimeMillis(String weekCode){
		long r = 0;
		// Any code that is not six characters returns 0; non-digit characters make Integer.valueOf
		// throw NumberFormatException instead.
		if(!TextUtils.isEmpty(weekCode) && weekCode.length() == 6){
			r = getWeekTimeMillis(Integer.valueOf(weekCode.substring(0, 4)), 
					Integer.valueOf(weekCode.substring(4, 6)));
		}
		return r ;
	}
	
	/**返回该年第week周第一天(限于当年之内)的时间;周数超出时返回最后一周*/
	public static long getWeekTimeMillis(int year,int week){
	      Calendar c = Calendar.getInstance();
		// set(year, 0, 1) changes only the date fields, so the result keeps the time of day at
		// which this runs.
		c.set(year, 0, 1);
		int maxYearDay = c.getActualMaximum(Calendar.DAY_OF_YEAR);
		    
		
		c.set(Calendar.DAY_OF_YEAR, 1);
		int first = c.get(Calendar.DAY_OF_WEEK);
		int start = 1;
	      int week1 = 1;
	      int dayOfYear = 1;
	      while(start <= maxYearDay){
	          // Same week walk as getWeekTimeFormat, but week 1 starts on January 1 itself, not
	          // the Monday before it. Example: with January 1 a Wednesday, week 1 is day 1, week 2
	          // day 6 and week 3 day 13.
	          if(Calendar.MONDAY != first){
	              int add = 1;
	              if(Calendar.SUNDAY != first){
	                  add = Calendar.SATURDAY - first + 2;
	              }
	              dayOfYear = start;
	              if(week1 == week){
	            	  break;
	              }else{
	            	  first = Calendar.MONDAY;
	            	  start += add;
	            	  week1++;
	            	  continue;
	              }
	          }
	          dayOfYear = start;
	          if(week1 == week){
	        	  break;
	          }
	          first = Calendar.MONDAY;
	          start = start + 7;
	          week1++;
	      }
	      // If week is below 1 or past the last week, the loop ends with dayOfYear on the last
	      // week started, so that day is returned.
	      c.set(Calendar.DAY_OF_YEAR, dayOfYear);
	      return c.getTimeInMillis();
	}
	
	public static String getWeekStartToEndTimeDesc(long start,long end){
		StringBuffer sb = new StringBuffer();
		// Same open-ended rules as getStartToEndTimeDesc, but the inputs are seconds and each side
		// is shown as a week label from getWeekTimeFormat.
		if (start == 0) {
			sb.append(getWeekTimeFormat(end*1000));
			sb.append("\n");
			sb.append(XApplication.getApplication().getString(R.string.zhiqian));
		} else {
			sb.append(getWeekTimeFormat(start*1000));
			sb.append("\n");
			if (end == 0 || end == Long.MAX_VALUE) {
				sb.append(XApplication.getApplication().getString(R.string.zhihou));
			} else {
				sb.append(getWeekTimeFormat(end*1000));
			}
		}
		return sb.toString();
	}
	
	/**秒为单位*/
	public static DataContext buildStartAndEndTime(String timeName){
		// fixSystemTime is in milliseconds; the DateUtils results are divided by 1000 so the
		// ranges are in seconds.
		long fixSystemTime = XApplication.getFixSystemTime();
		long start = 0, end = 0;
		
		// The label is compared with the localized resource strings, so callers must pass text
		// from those resources; a label that matches none returns null, and the all label gives 0
		// for both ends.
		if(timeName.equals(WUtils.getString(R.string.all))){
			start = 0;
		}else if(timeName.equals(WUtils.getString(R.string.today))){
			start = WUtils.getDayZeroClockSecond(fixSystemTime);
			end = WUtils.getDayLastSecond(fixSystemTime);
		}else if(timeName.equals(WUtils.getString(R.string.yesterday))){
			fixSystemTime = DateUtils.getTimePrevDay(fixSystemTime);
			start = WUtils.getDayZeroClockSecond(fixSystemTime);
			end = WUtils.getDayLastSecond(fixSystemTime);
		}else if(timeName.equals(WUtils.getString(R.string.this_week))){
			start = DateUtils.getWeekFirstDay(fixSystemTime) / 1000;
			end = DateUtils.getWeekLastDay(fixSystemTime) / 1000;
		}else if(timeName.equals(WUtils.getString(R.string.this_month))){
			start = DateUtils.getMonthFirstDay(fixSystemTime) / 1000;
			end = DateUtils.getMonthLastDay(fixSystemTime) / 1000;
		}else if(timeName.equals(WUtils.getString(R.string.last_month))){
			fixSystemTime = DateUtils.getTimePrevMonth(fixSystemTime);
			start = DateUtils.getMonthFirstDay(fixSystemTime) / 1000;
			end = DateUtils.getMonthLastDay(fixSystemTime) / 1000;	
		}else if(timeName.equals(WUtils.getString(R.string.this_quarter))){
			start = DateUtils.getQuarterFirstDay(fixSystemTime) / 1000;
			end = DateUtils.getQuarterLastDay(fixSystemTime) / 1000;
		}else if(timeName.equals(WUtils.getString(R.string.last_week))){
			fixSystemTime = DateUtils.getPrevWeek(fixSystemTime);
			start = DateUtils.getWeekFirstDay(fixSystemTime) / 1000;
			end = DateUtils.getWeekLastDay(fixSystemTime) / 1000;
		}else if(timeName.equals(WUtils.getString(R.string.nearly_three_month))){
			// The shared per-thread Calendar is reset by setTimeInMillis before use. Going back
			// two months covers the current month and the two before it: in May the range is March
			// 1 through now.
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(fixSystemTime);
			cal.add(Calendar.MONTH, -2);
			start = DateUtils.getMonthFirstDay(cal.getTimeInMillis()) / 1000;
			end = fixSystemTime / 1000;
		} else if(timeName.equals(WUtils.getString(R.string.the_day_before_yesterday))){
			// Moves two days back from now, then takes the whole of that day.
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(fixSystemTime);
			cal.add(Calendar.DAY_OF_YEAR, -2);
			long millis = cal.getTimeInMillis();
			start = WUtils.getDayZeroClockSecond(millis);
			end = WUtils.getDayLastSecond(millis);	
		}else{
			return null;
		}
		return new DataContext("").setStartAndEndTime(start, end);
	}
	
	/**计算出来的名字有可能为null*/
	public static String calculateTimeName(long startTime,long endTime){
		long fixSystemTime = XApplication.getFixSystemTime();
		// Today matches whenever both ends fall on the current day, without exact bounds; every
		// other name needs an exact match with a freshly built range. Labels not tried here, such
		// as the nearly-three-months period whose end moves with the clock, give null.
		if(DateUtils.isDateDayEqual(fixSystemTime, startTime * 1000) &&
				DateUtils.isDateDayEqual(fixSystemTime, endTime * 1000)){
			return WUtils.getString(R.string.today);
		}else{
			if(isTimeName(R.string.all, startTime, endTime)){
				return WUtils.getString(R.string.all);
			}else if(isTimeName(R.string.yesterday, startTime, endTime)){
				return WUtils.getString(R.string.yesterday);
			}else if(isTimeName(R.string.this_week, startTime, endTime)){
				return WUtils.getString(R.string.this_week);
			}else if(isTimeName(R.string.last_week, startTime, endTime)){
				return WUtils.getString(R.string.last_week);
			}else if(isTimeName(R.string.this_month, startTime, endTime)){
				return WUtils.getString(R.string.this_month);
			}else if(isTimeName(R.string.last_month, startTime, endTime)){
				return WUtils.getString(R.string.last_month);
			}else if(isTimeName(R.string.the_day_before_yesterday, startTime, endTime)){
				return WUtils.getString(R.string.the_day_before_yesterday);
			}else if(isTimeName(R.string.this_quarter, startTime, endTime)){
				return WUtils.getString(R.string.this_quarter);
			}
		}
		return null;
	}
	
	private static boolean isTimeName(int resId,long startTime,long endTime){
		// Each call rebuilds the range from the current clock; every resource id passed here is
		// handled by buildStartAndEndTime, so dc is not null.
		DataContext dc = buildStartAndEndTime(WUtils.getString(resId));
		return dc.getStartTime() == startTime && dc.getEndTime() == endTime;
	}

	/**按给定格式解析为毫秒*/
	public static long getTimeMill(String time, SimpleDateFormat formatHolder) throws ParseException {
		// Parsing follows the given format and its time zone; text that does not parse throws
		// ParseException to the caller.
		Date date = formatHolder.parse(time);
		return date.getTime();
	}
}
