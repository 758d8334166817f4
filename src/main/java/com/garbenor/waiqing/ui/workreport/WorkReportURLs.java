/*
 * Holds the relative server paths for work-report requests, with daily, weekly and monthly
 * variants for listing, editing, unsubmitted lists, branches and totals, plus settings, reviews,
 * notices and statistics.
 */
package com.garbenor.waiqing.ui.workreport;

public class WorkReportURLs {
	
	public static final String GetDaily = "/workreport/daily/list";
	public static final String GetWeekly = "/workreport/weekly/list";
	public static final String GetMonthly = "/workreport/monthly/list";
	
	/**
	 * DailyData and DailyAdd share one path, as do the monthly and weekly pairs below.
	 */
	public static final String DailyData = "/workreport/daily/edit";
	public static final String DailyAdd = "/workreport/daily/edit";
	
	public static final String MonthlyData = "/workreport/monthly/edit";
	public static final String MonthlyAdd = "/workreport/monthly/edit";
	
	public static final String WeeklyData = "/workreport/weekly/edit";
	public static final String WeeklyAdd = "/workreport/weekly/edit";
	
	/**
	 * One unsubmitted-list path per report period.
	 */
	public static final String DailyNoSubmit = "/workreport/daily/unSubmitList";
	public static final String MonthlyNoSubmit = "/workreport/monthly/unSubmitList";
	public static final String WeeklyNoSubmit = "/workreport/weekly/unSubmitList";
	
	public static final String DAILYBRANCH = "/workreport/daily/branch";
	public static final String MONTHLYBRANCH = "/workreport/monthly/branch";
	public static final String WEEKLYBRANCH = "/workreport/weekly/branch";
	
	public static final String USERSETTING = "/workreport/user/setting";
	
	/**
	 * The three review paths share the /workreport/reviews prefix and differ only in the last
	 * segment.
	 */
	public static final String WorkReportMsgGet = "/workreport/reviews/list";
	public static final String WorkReportAddComm = "/workreport/reviews/addcomm";
	public static final String WorkReportDelComm = "/workreport/reviews/del";
	
	/**
	 * One total-list path per report period, following the same daily, monthly, weekly order as
	 * the groups above.
	 */
	public static final String WorkReportDailyGetUserAll = "/workreport/daily/totalList";
	public static final String WorkReportMonthlyGetUserAll = "/workreport/monthly/totalList";
	public static final String WorkReportWeeklyGetUserAll = "/workreport/weekly/totalList";
	
	public static final String WorkReportSetUser = "/workreport/setuser";
	public static final String WorkReportBranch = "/workreport/branch";
	/**
	 * Unlike the other constants, this path has no leading slash.
	 */
	public static final String WorkReportNotify = "workreport/notice/sendNotice";
	
	public static final String WorkReportStatistic = "/workreport/statistics";
}
