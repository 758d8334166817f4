/*
 * Registers the overtime function. It derives two message types from the function's base type and
 * attaches one message plugin for applications and one for approvals. It also registers a
 * punch-table relation plugin for the overtime field. Application messages are parsed from JSON
 * into a MessageApplyItem on the message, and their detail, approve, delete and modify actions map
 * to "/approve/overtime/..." server paths. The fill screen title is set on load.
 */
package com.garbenor.waiqing.ui.approval.overtime;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.MessageTypeJsonProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.CommonDakaRelationFunctionPlugin;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.daka.DakaTableColorInfo;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class OverTimeFunctionConfiguration extends ApprovalFunctionConfiguration implements AddChatSendPlugin{
	private int mMsgType_OvertimeAdd;
	private int mMsgType_OvertimeApproval;
	public OverTimeFunctionConfiguration(String funId, Class<?> clsFunctionActivity) {
		super(funId, clsFunctionActivity);
		manageAppPlugin(this);
		// The two types follow directly after the base: base+1 for applications and base+2 for
		// approvals. For example, a base of 300 gives 301 and 302.
		mMsgType_OvertimeAdd=WQMessageUtils.getFunMessageTypeBase(funId)+1;
		mMsgType_OvertimeApproval=mMsgType_OvertimeAdd+1;
		
		new MessagePlugin(new OverTimeMessagePluginConfig(mMsgType_OvertimeAdd,funId));
		new MessagePlugin(new OverTimeApprovalMessagePluginConfig(mMsgType_OvertimeApproval,funId));
		// Registered under function id "1", with "overtime" and "overtime_name" as the field keys
		// it relates to.
		FunctionManager.registerFunIdPlugin("1" ,new CommonDakaRelationFunctionPlugin(getFunId(), 8, "overtime", "overtime_name", 
				new DakaTableColorInfo(R.color.daka_askleave, 0xFFe4f5fd)));
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		// The fill title is built from a string resource, formatted with this function's id.
		setFillTextCreator(new StringIdAddTextCreator(R.string.overtimement_fill_title).
				setFormatFunName(getFunId()));
	}
	
	/**
	 * Configures application messages. Details load through OverTimeDetailActivity's runner, JSON
	 * bodies go through OverTimeMessageProcessor, and modify uses the same add path as the fill
	 * screen.
	 */
	public static class OverTimeMessagePluginConfig extends ApplyMessagePluginConfig{

		public OverTimeMessagePluginConfig(int type, String impFunId) {
			super(type, impFunId);
		}
		
		@Override
		public XHttpRunner getDetailRunner() {
			return OverTimeDetailActivity.createGetDetailRunner();
		}
		
		@Override
		public MessageTypeProcessor createMessageTypeProcessor() {
			return new OverTimeMessageProcessor();
		}
		
		@Override
		public String getApprovalCode() {
			return "/approve/overtime/approve";
		}

		@Override
		public String getBodyType() {
			return "askovertimelink";
		}

		@Override
		public String getDeleteCode() {
			return "/approve/overtime/del";
		}

		@Override
		public String getDetailCode() {
			return "/approve/overtime/info";
		}

		@Override
		public String getModifyCode() {
			return "/approve/overtime/add";
		}
	}
	
	/**
	 * Approval messages differ from the base config only in their body type.
	 */
	private static class OverTimeApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{
		
		public OverTimeApprovalMessagePluginConfig(int type, String impFunId) {
			super(type, impFunId);
		}

		@Override
		public String getBodyType() {
			return "askovertimeapprovelink";
		}
	}
	
	static class OverTimeMessageProcessor extends MessageTypeJsonProcessor{

		@Override
		public void onHandleJson(JSONObject json, XMessage xm, Message msg) {
			// JSON keys "id", "status", "applyinfo", "duration" and "explain" fill the item in
			// that order, and the third argument is always an empty string.
			MessageApplyItem item = new MessageApplyItem(
					WUtils.safeGetString(json, "id"),
					WUtils.safeGetString(json, "status"),
					"",
					WUtils.safeGetString(json, "applyinfo"),
					WUtils.safeGetString(json, "duration"),
					WUtils.safeGetString(json, "explain")
					);
			WQMessageUtils.setMessageApplyItem(xm, item);
		}
		
	}

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity ca) {
		// Returns null, so this configuration supplies no send plugin for the chat screen.
		return null;
	}
	
}
