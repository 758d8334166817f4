/*
 * Holds attendance request paths as string constants. Each is a path starting with a slash rather
 * than a full address.
 */
package com.garbenor.waiqing.ui.daka;

public class DakaURL {
	// 打卡
	public static final String Daka = "/attendance/clockin";
	// 调休
	public static final String TuneOff = "/attendance/attendance/Vacation";
	// 打卡日历--获取签到配置
	public static final String GetDakaInfo = "/attendance/timeparam";
	// 月度结果统计
	public static final String DakaMonthSummary = "/attendance/monthstat";
	// 日统计记录
	public static final String DakaDayDetail = "/attendance/day";
	// 下属月度结果统计
	public static final String DakaUserMonthRecord = "/attendance/monthusers";
	// 下属个人月度结果统计
	public static final String DakaUserMonthDetail = "/attendance/monthuser";
	// 异常记录
	public static final String DakaExceptionDay = "/attendance/exceptionday";

	/**
	 * These three share the /attendance prefix with the constants above.
	 */
	public static final String CheckInRecord = "/attendance/month";
	public static final String CheckInRecordDayDetail = "/attendance/daydet";
	public static final String CheckInRecordExplain = "/attendance/explain";

	/**
	 * This is the only path here under /presence instead of /attendance.
	 */
	public static final String CALENDAR_GETINFO = "/presence/calendar/getInfo";
}
