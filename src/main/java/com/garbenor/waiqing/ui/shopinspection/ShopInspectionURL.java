/*
 * Holds relative request paths for the patrol endpoints. Record_List serves the user record screen
 * both as the URL for its list runner and as its load event code.
 */
package com.garbenor.waiqing.ui.shopinspection;

public class ShopInspectionURL {

	public static final String StoreGetModules 	= "/patrol/modules";
	public static final String StorePlanStaff 	= "/patrol/plan";//各人巡查计划表
	public static final String StorePlanStaffDay 	= "/patrol/planuser";//某人某天巡查计划表
	public static final String StoreDetail 	= "/patrol/det";//店标识详情
	public static final String Record_List 	= "/patrol/Patrol/NewRecordList";//巡查记录列表
	public static final String Analysis_Client_List = "/patrol/Patrol/ClientList";
	public static final String ShopInpsectionCover = "/patrol/patrol/cover";
	public static final String Web_Data_Analysis = "/web/chart/patrol";//今日统计图
	public static final String Web_Data_AnalysisProgress = "/web/chart/patrolProgress";//巡查进度
	public static final String StoreSign 		= "/Patrol/Sign";
}
