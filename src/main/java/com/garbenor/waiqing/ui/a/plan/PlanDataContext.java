/*
 * Carries a client's id and name and the plan-client id into a plan fill launch. Only the remark
 * can change after construction.
 */
package com.garbenor.waiqing.ui.a.plan;

public class PlanDataContext {

	public final String plan_cli_id;
	public final String cli_id;
	public final String cli_name;
	public String remark;
	
	public PlanDataContext(String cli_id,String cli_name,String plan_cli_id){
		this.cli_id = cli_id;
		this.cli_name = cli_name;
		this.plan_cli_id = plan_cli_id;
	}
	
	/**
	 * Returns this, so the call can be chained onto the constructor.
	 */
	public PlanDataContext setRemark(String remark){
		this.remark = remark;
		return this;
	}
}
