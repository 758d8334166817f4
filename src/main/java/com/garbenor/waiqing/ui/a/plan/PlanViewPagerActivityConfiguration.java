/*
 * Carries the settings a PlanViewPagerActivityGroup subclass supplies: the plan activity class,
 * its tab title, and whether to request all permissions or just this function's. The setters
 * chain.
 */
package com.garbenor.waiqing.ui.a.plan;

public class PlanViewPagerActivityConfiguration {

	Class<?> mPlanActivityClass;
	String mPlanActivityTabText;
	/**
	 * Selects HTTP_GetAllAuth over HTTP_GetAuth in the group's permission request.
	 */
	boolean mIsGetAllAuth;
	
	public PlanViewPagerActivityConfiguration(boolean is_get_all_auth){
		mIsGetAllAuth = is_get_all_auth;
	}
	
	public PlanViewPagerActivityConfiguration setPlanActivityClass(Class<?> clazz){
		mPlanActivityClass = clazz;
		return this;
	}
	
	public PlanViewPagerActivityConfiguration setPlanActivityTabText(String text){
		mPlanActivityTabText = text;
		return this;
	}
}
