/*
 * Event codes for the client plan requests; each value comes from WQEventCode.generateEventCode()
 * when the class initializes, so callers compare against these fields rather than fixed numbers.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import com.garbenor.waiqing.WQEventCode;

public class PlanClientUtils {

	public static final int HTTP_GetClientArea = WQEventCode.generateEventCode();
	public static final int HTTP_getClientLevel = WQEventCode.generateEventCode();
	public static final int HTTP_GetSynthesizeLevel = WQEventCode.generateEventCode();
	public static final int HTTP_GetClientList = WQEventCode.generateEventCode();
	public static final int HTTP_GetClientWithMap = WQEventCode.generateEventCode();
	public static final int HTTP_ChooseAll = WQEventCode.generateEventCode();
}
