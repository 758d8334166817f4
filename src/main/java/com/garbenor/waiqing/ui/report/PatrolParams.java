/*
 * Holds the serializable parameters of a store patrol visit, passed under the "patrol" extra.
 * createStorePlanParams fills every field except is_again, and getDraftId builds the draft group
 * key from patrol_cli_id and day_time.
 */
package com.garbenor.waiqing.ui.report;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;

public class PatrolParams implements Serializable{

	public static final String Extra_Intent = "patrol";
	private static final long serialVersionUID = 1L;
	public static final String DraftGroup_Table = "store_draft";
	
	public String cli_id;
	public String cli_name;
	public String patrol_cli_id;
	public long day_time;
	public int data_type;
	public String no_plan_add;
	public int add_patrol;
	public int plan_type;
	public boolean is_again;
	
	/**
	 * Depends on patrol_cli_id and day_time, so both must be set before the id is read.
	 */
	public String getDraftId(){
		return PlanUtils.getDraftGroupId(patrol_cli_id, day_time);
	}

	public static PatrolParams createStorePlanParams(String planId,long time,String cliId,String cliName){
		PatrolParams params = new PatrolParams();
		// An empty planId marks an unplanned visit (add_patrol 1, no_plan_add "1", plan_type 2);
		// otherwise plan_type is 1.
		if(TextUtils.isEmpty(planId)){
			params.add_patrol = 1;
			params.no_plan_add = "1";
			params.plan_type = 2;
		}else{
			params.plan_type = 1;
		}
		params.data_type = 2;
		params.patrol_cli_id = planId;
		// time is taken as seconds and multiplied by 1000 before the day conversion.
		params.day_time = WUtils.getDayZeroClockSecond(time*1000);
		params.cli_id = cliId;
		params.cli_name = cliName;
		return params;
	}
	
}
