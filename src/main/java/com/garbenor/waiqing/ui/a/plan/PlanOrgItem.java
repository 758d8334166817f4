/*
 * JSON model for a user or department row carrying plan counts; the id is read from uid or
 * dept_id, the plan count from plan_num or num, and isDept returns isdept.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.model.BaseUser;

@JsonImplementation(idJsonKey = "uid,dept_id")
public class PlanOrgItem extends BaseUser{
	
	private static final long serialVersionUID = 1L;
	
	@JsonAnnotation(jsonKey = "plan_num,num")
	public int plan_num;
	
	public int complete_num;
	
	public boolean isdept;
	
	public boolean is_edit = true;
	
	public PlanOrgItem(String id) {
		super(id);
	}
	
	@Override
	public boolean isDept() {
		return isdept;
	}
	
}
