/*
 * JSON model of one clock-in record: four DakaItem slots read from keys "1" to "4", a
 * clockin_type, and type names for travel, leave, overtime, vacation and otleave.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.utils.JsonAnnotation;

public class ClockInInfo {
	
	static class DakaInfo{
		@JsonAnnotation(jsonKey="1",listItem=DakaItem.class)
		DakaItem work;
		@JsonAnnotation(jsonKey="2",listItem=DakaItem.class)
		DakaItem afternoon_offwork;
		@JsonAnnotation(jsonKey="3",listItem=DakaItem.class)
		DakaItem offwork;
		@JsonAnnotation(jsonKey="4",listItem=DakaItem.class)
		DakaItem afternoon_work;
	}
	
	static class DakaItem{
		long time;
		String status;
		boolean is_click_rang;
		boolean is_travel;
		boolean is_leave;
		boolean is_overtime;
		boolean is_vacation;
		
		/**
		 * True if the clock-in is out of range, has a late, leave-early, time-error or
		 * not-checked-in status, or carries any travel, leave, overtime or vacation flag.
		 */
		public boolean isAbnormal(){
			return !is_click_rang ||
					DakaUtils.isLate(status) ||
					DakaUtils.isLeaveEarly(status) ||
					DakaUtils.isTimeError(status) ||
					is_travel || is_leave || is_overtime || is_vacation ||
					DakaUtils.Status_Not_CheckIn.equals(status);
		}
	}
	
	String clockin_type;
	@JsonAnnotation(listItem=DakaInfo.class)
	DakaInfo list;
	String travel_typename;
	String leave_typename;
	String overtime_name;
	String vacation_typename;
	String otleave_typename;
}
