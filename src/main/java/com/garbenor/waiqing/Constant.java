/*
 * Holds shared static constants: integer codes for business types, view scopes, permission kinds
 * and location sources, string codes for upload kinds, and string keys named Extra_*. Every member
 * is final except the notification counter. That counter is the one piece of mutable state, and
 * since it is a plain static field it starts again from its initial value in each new process.
 */
package com.garbenor.waiqing;

public class Constant {

	/**
	 * Business type codes are neither contiguous nor in declaration order, so compare against the
	 * constants instead of relying on their numeric order.
	 */
	public static final int BizType_ClientVisit 		= 2;
	public static final int BizType_Summary 			= 12;
	public static final int BizType_Compete 			= 11;
	public static final int BizType_Display 			= 10;
	public static final int BizType_Lostvisit 			= 13;
	public static final int BizType_Photo 				= 9;
	
	/**
	 * View scope codes run 0 through 5, with ViewType_Forbid at 0.
	 */
	public static final int ViewType_Forbid 			= 0;
	public static final int ViewType_ALL 				= 1;
	public static final int ViewType_Sub 				= 2;
	public static final int ViewType_My 				= 3;
	public static final int ViewType_Custom1			= 4;
	public static final int ViewType_Custom2			= 5;
	
	/**
	 * Permission kind codes run 1 through 6.
	 */
	public static final int AuthType_View 				= 1;
	public static final int AuthType_Add 				= 2;
	public static final int AuthType_Edit 				= 3;
	public static final int AuthType_Delete 			= 4;
	public static final int AuthType_Plan 				= 5;
	public static final int AuthType_Approval			= 6;
	
	/**
	 * Location source codes run 1 through 6.
	 */
	public static final int LocationType_BaseStation	= 1;
	public static final int LocationType_Wifi	 		= 2;
	public static final int LocationType_GPS 			= 3;
	public static final int LocationType_Mix 			= 4;
	public static final int LocationType_Mock 			= 5;
	public static final int LocationType_Cache 			= 6;
	
	/**
	 * Not final because generateNotificationID advances it; it holds the last ID handed out, or
	 * 1500 before the first call.
	 */
	private static int Notification_IDBase				= 1500;
	
	/**
	 * Upload kinds are strings, not ints, so compare them with equals rather than ==.
	 */
	public static final String UploadType_Avatar 		= "1";
	public static final String UploadType_Im 			= "2";
	public static final String UploadType_Image 		= "3";
	public static final String UploadType_Voice 		= "4";
	public static final String UploadType_Video 		= "5";
	
	public static final String Feedback_ID				= "support";
	
	/**
	 * A value put under one of these keys can only be read back with the same constant.
	 */
	public static final String Extra_Detail 			= "data";
	public static final String Extra_Url 				= "url";
	public static final String Extra_TemplateId 		= "templateId";
	public static final String Extra_Choose			 	= "choose";
	public static final String Extra_DefaultItem 		= "default_item";
	public static final String Extra_Title 				= "title";
	public static final String Extra_MultiChoose	 	= "multichoose";
	public static final String Extra_Return_Data 		= "result";
	public static final String Extra_Id 				= "id";
	public static final String Extra_FunId 				= "fun_id";
	public static final String Extra_ParentFunId 		= "parent_fun_id";
	public static final String Extra_GetAuth 			= "get_auth";
	public static final String Extra_Offline 			= "offline";
	public static final String Extra_ViewType 			= "view_type";
	public static final String Extra_Draft 				= "draft";
	public static final String Extra_FillLaunchFieldsId = "fill_launch_fields_id";
	public static final String Extra_PlanType 			= "plan_type";
	public static final String Extra_MinTime 			= "min_time";
	public static final String Extra_MaxTime 			= "max_time";
	public static final String Extra_CanChooseEmpty  	= "can_choose_empty";
	public static final String Extra_AddFindBtn  		= "add_find_btn";
	public static final String Extra_DefaultValues  	= "default_values";
	public static final String Extra_PartId  			= "part_id";
	
	/**
	 * InstallAppBroadcastReceiver passes this name to FileLogger.getInstance, so package add and
	 * remove events go to this log.
	 */
	public static final String FILE_LOGGER_PACKAGE_NAME	= "pkginfo";
	
	/**
	 * Pre-increments before returning, so the first call returns 1501 and the next returns 1502.
	 */
	public static final int generateNotificationID(){
		return ++Notification_IDBase;
	}
}
