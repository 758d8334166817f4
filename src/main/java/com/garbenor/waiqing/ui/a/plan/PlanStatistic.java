/*
 * Holds one plan summary as parsed from JSON: owner, planned, unplanned, completed and deleted
 * counts, leader flag and an optional time range that the adapter reads to pick the date label.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;

import java.util.Collections;
import java.util.List;

public class PlanStatistic {

	public String user_id;
	
	@JsonAnnotation(buildItem=true,listItem=Propertys.class)
	private Propertys propertys;
	
	@JsonAnnotation(listItem=String.class)
	public List<String> has_plan = Collections.emptyList();
	
	public String plan_id ;
	
	public int plan_num ;
	
	public int unplanned_num ;

	public int complete_num ;

	public int del_num ;
	
	public int type = -1;

	public String is_leader ;

	public boolean in_turn_patrol ;
	
	@JsonAnnotation(listItem=TimeRange.class)
	public TimeRange time_range;
	
	/**
	 * Creates the Propertys lazily, so callers never get null even when the JSON had no propertys
	 * entry.
	 */
	public Propertys getPropertys(){
		if(propertys == null){
			propertys = new Propertys();
		}
		return propertys;
	}
	
	/**
	 * Is true only when start and end fall on the same calendar day; with no time_range it is
	 * false. The 1000L factor makes the product a long before it reaches DateUtils.
	 */
	public boolean isDayPlan(){
		if(time_range!=null){
			return DateUtils.isDateDayEqual(time_range.start_time*1000L, time_range.end_time*1000L);
		}
		return false;
	}
}
