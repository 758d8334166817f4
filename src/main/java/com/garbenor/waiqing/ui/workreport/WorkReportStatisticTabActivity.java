package com.garbenor.waiqing.ui.workreport;

/**
 * The statistics tabs started by BaseTabActivity's menu and the Manage page's report_stat link: the same screen as the list's
 * WorkReportStatisticTabActivity2, whose table (WorkReportStatisticActivity2) reads the answer of the statistics path.
 */
public class WorkReportStatisticTabActivity extends WorkReportStatisticTabActivity2{
}
