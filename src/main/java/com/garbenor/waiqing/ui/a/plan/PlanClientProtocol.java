/*
 * Defines the read-only view of a plan entry that plan lists use, together with its status codes
 * and plan type codes.
 */
package com.garbenor.waiqing.ui.a.plan;

public interface PlanClientProtocol {
	
	/**
	 * 未完成
	 */
	public static final int Status_NoFinish = 1;
	/**
	 * 已完成
	 */
	public static final int Status_Finish = 2;
	/**
	 * 已删除
	 */
	public static final int Status_Delete = 3;

	/**
	 * These are the values getPlanType returns; PlanClient always returns PlanType_Plan.
	 */
	public static final int PlanType_Plan = 1;
	public static final int PlanType_PlanOut = 2;
	
	public String getClientId();
	
	public int getStatus();
	
	public double getLat();
	
	public double getLng();
	
	public String getClientName();
	
	public String getLocation();
	
	public String getWorkName();
	
	public int getPlanType();
}
