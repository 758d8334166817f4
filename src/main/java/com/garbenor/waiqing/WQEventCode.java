/*
 * Declares app-specific event codes on top of the core set; each takes the next value of the
 * shared CODE_INC counter inherited from EventCode. The numbers depend on declaration and class
 * initialization order, so inserting or reordering fields renumbers every later code.
 */
package com.garbenor.waiqing;

import com.garbenor.core.EventCode;

public class WQEventCode extends EventCode{
	
	/**
	 * Pre-increment, so the first code here is one past whatever the counter held when the base
	 * class finished.
	 */
	public static final int Notify_Function_Unread_Changed = ++ CODE_INC;
	
	//IM
	public static final int IM_SendLocateRequest = ++ CODE_INC;
	public static final int IM_SendLocateFail = ++ CODE_INC;
	public static final int IM_SendLocateReply = ++ CODE_INC;
	public static final int IM_SendPing = ++ CODE_INC;
	
	public static final int Notify_UploadLocation = ++CODE_INC;
	public static final int Notify_RoleChange = ++ CODE_INC;
	public static final int Notify_UpdateFunctionUI = ++ CODE_INC;
	public static final int Notify_AddDraft = ++CODE_INC;
	public static final int Notify_DeleteDraft = ++CODE_INC;
	public static final int Notify_AddPlanDraft = ++CODE_INC;
	public static final int Notify_DeletePlanDraft = ++CODE_INC;
	public static final int Notify_Feedback = ++CODE_INC;
	public static final int Notify_DraftGroupChanged = ++ CODE_INC;
	
	public static final int Http_GetWebViewUrl = ++CODE_INC;
	public static final int HTTP_Login = ++ CODE_INC;
	public static final int HTTP_GetUserDetail = ++ CODE_INC;
	public static final int HTTP_GetLocateInfo = ++ CODE_INC;
	public static final int HTTP_SendLocateRequst = ++ CODE_INC;
	public static final int HTTP_GetLocateResult = ++CODE_INC;
	public static final int HTTP_GetAuth = ++CODE_INC;	
	public static final int HTTP_GetAllAuth = ++ CODE_INC;
	public static final int HTTP_GetOpauth = ++ CODE_INC;
	
	public static final int HTTP_Daka = ++CODE_INC;
	public static final int HTTP_TuneOff = ++CODE_INC;
}
