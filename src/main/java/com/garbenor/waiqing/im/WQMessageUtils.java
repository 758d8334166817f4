/*
 * Holds message type codes for work notices and approvals, plus helpers that store app data in
 * XMessage's general slots. The apply item goes in the ext object, JSON in the ext string, the
 * agreed flag in extension 6 and the modify id in the url field.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

public class WQMessageUtils {
	
	public static final int EXTENSION_Agreed = 6;
	
	public static final int TYPE_DailyNotify = 256;		//日报提醒
	public static final int TYPE_WeeklyNotify = 257;	//周报提醒
	public static final int TYPE_MonthlyNotify = 258;	//月报提醒
	public static final int TYPE_Abnormal = 260;
	public static final int TYPE_AbnormalAModify = 262;	//异常审核结果被修改
	public static final int TYPE_AbnormalApprove = 261;	//异常需要被审核
	public static final int TYPE_AskLeave = 20;
	public static final int TYPE_AskLeaveApprove = 21;
	public static final int TYPE_AskLeaveModify = 28;	//请假修改
	public static final int TYPE_Order = 37;
	public static final int TYPE_OrderApprove = 38;
	public static final int TYPE_Travel = 22;
	public static final int TYPE_TravelApprove = 23;
	public static final int TYPE_TravelModify = 29;	//出差修改
	public static final int TYPE_ApplyFees = 24;
	public static final int TYPE_ApplyFeesApprove = 25;
	public static final int TYPE_ApplyFeesModify = 30;	//费用申请修改
	public static final int TYPE_Reimbursement = 26;
	public static final int TYPE_ReimbursementApprove = 27;
	public static final int TYPE_ReimbursementModify = 31;	//报销修改
	public static final int TYPE_Task = 32;
	public static final int TYPE_TaskFinish = 33;
	public static final int TYPE_TaskNotify = 34;	//任务提醒
	public static final int TYPE_TaskModify = 35;	//任务修改
	public static final int TYPE_TaskSummaryModify = 36;	//任务总结修改
	
	public static int getFunMessageTypeBase(String funtion){
		// A parsed result of 0 falls back to 200, then the value is scaled by 1000: "12" gives
		// 12000 and "0" gives 200000.
		int ft = SystemUtils.safeParseInt(funtion);
		if(ft == 0){
			ft = 200;
		}
		return ft * 1000;
	}
	
	public static MessageApplyItem getMessageApplyItem(XMessage message){
		Object obj = message.getExtObj();
		// Returns null when the ext object holds anything other than a MessageApplyItem.
		if(obj != null && obj instanceof MessageApplyItem){
			return (MessageApplyItem) obj;
		}
		return null;
	}
	
	public static void setMessageApplyItem(XMessage message,
			MessageApplyItem item){
		message.setExtObj(item);
	}
	
	public static void setJson(XMessage message,String json){
		message.setExtString(json);
	}
	
	public static String getJson(XMessage message){
		return message.getExtString();
	}
	
	public static boolean isApplyAgreed(XMessage message){
		return message.getExtention(EXTENSION_Agreed);
	}
	
	public static void setApplyAgreed(XMessage message,boolean agreed){
		message.setExtension(EXTENSION_Agreed, agreed);
	}
	
	public static void setModifyId(XMessage message,String id){
		// The url field is reused, so a message that carries a modify id cannot also keep a url
		// there.
		message.setUrl(id);
	}
	
	public static String getModifyId(XMessage message){
		return message.getUrl();
	}
}
