/*
 * Holds a start and an end time as two public long values.
 */
package com.garbenor.waiqing.ui.a.plan;

public class TimeRange {
	public long start_time;
	public long end_time;
}
