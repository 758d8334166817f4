package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.waiqing.ui.report.PatrolParams;

/**
 * The store visit a form belongs to: its patrol params, its plan-client id and whose visit it is.
 */
public interface PatrolParamsProvider {
	public PatrolParams getPatrolParams();
	
	public String getPatCliId();
	
	public String getUid();
}
