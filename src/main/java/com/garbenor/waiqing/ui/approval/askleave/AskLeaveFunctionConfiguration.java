/*
 * Registers the approval functions with the application and configures the leave function's
 * plugins. The static block runs once, when the class is first initialized. It records the leave,
 * travel, fee, reimbursement and overtime functions, each with its own id, name, icons,
 * configuration class and a reflect prefix taken from its item class name. The leave
 * configuration's constructor attaches itself and three message configs. onLoad then adds a daka
 * relation plugin and a fill text creator, and onCreateChatSendPlugin offers a leave send plugin
 * in chat.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.CommonDakaRelationFunctionPlugin;
import com.garbenor.waiqing.ui.approval.applyfees.ApplyFees;
import com.garbenor.waiqing.ui.approval.overtime.OverTime;
import com.garbenor.waiqing.ui.approval.reimburse.Reimburse;
import com.garbenor.waiqing.ui.approval.travel.Travel;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.daka.DakaTableColorInfo;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.NoTaskPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.NoTaskTabItem;

public class AskLeaveFunctionConfiguration extends ApprovalFunctionConfiguration 
	implements AddChatSendPlugin,NoTaskPlugin{
	
	static{
		// Only this first entry is an AskLeaveFunctionConfiguration; the other four use their own
		// configuration classes from sibling packages.
		WQApplication.registerFunctionInfo(R.string.fun_askleave, R.drawable.main2_icon_2,R.drawable.main_floder_1,
			 new AskLeaveFunctionConfiguration("2",AskLeaveActivity.class)
			 	.setReflectPrefix(AskLeave.class.getName())
			 	.setUseSimpleRemoteUI(true,0));
		WQApplication.registerFunctionInfo(R.string.fun_travel, R.drawable.main2_icon_3,R.drawable.main_floder_1,
			 new com.garbenor.waiqing.ui.approval.travel.TravelFunctionConfiguration("3",
					 com.garbenor.waiqing.ui.approval.travel.TravelActivity.class)
	 				.setReflectPrefix(Travel.class.getName())
	 				.setUseSimpleRemoteUI(true,0));
		// Unlike the other four entries, fee applications do not call setUseSimpleRemoteUI.
		WQApplication.registerFunctionInfo(R.string.fun_feesapply, R.drawable.main2_icon_6, R.drawable.main_floder_3,
				new com.garbenor.waiqing.ui.approval.applyfees.ApplyFeesFunctionConfiguration("6",
						com.garbenor.waiqing.ui.approval.applyfees.ApplyFeesActivity.class)
				.setReflectPrefix(ApplyFees.class.getName()));
		WQApplication.registerFunctionInfo(R.string.fun_reimburse, R.drawable.main2_icon_7,R.drawable.main_floder_3,
				new com.garbenor.waiqing.ui.approval.reimburse.ReimburseFunctionConfiguration("7",
						com.garbenor.waiqing.ui.approval.reimburse.ReimburseActivity.class)
				.setReflectPrefix(Reimburse.class.getName())
				.setUseSimpleRemoteUI(true,R.string.reimbursement));
		WQApplication.registerFunctionInfo(R.string.fun_overtime, R.drawable.main2_icon_54,R.drawable.main_floder_1,
				new com.garbenor.waiqing.ui.approval.overtime.OverTimeFunctionConfiguration("104",
						com.garbenor.waiqing.ui.approval.overtime.OverTimeActivity.class)
				.setReflectPrefix(OverTime.class.getName())
				.setUseSimpleRemoteUI(true,R.string.overtimement));
	}
	
	public AskLeaveFunctionConfiguration(String id, Class<?> cls) {
		super(id, cls);
		
		// The id passed here is handed to every message config, which ties the leave messages to
		// this function.
		manageAppPlugin(this);
		new MessagePlugin(new AskLeaveMessagePlugin(id));
		new MessagePlugin(new AskLeaveApprovalMessagePluginConfig(id));
		new MessagePlugin(new AskLeaveModifyMessagePluginConfig(id));
	}
	
	@Override
	protected void onLoad() {
		// The daka relation plugin is registered under function id "1" and carries this function's
		// id, the leave field names and the leave colour pair.
		super.onLoad();
		
		manageFunIdPlugin("1",
				new CommonDakaRelationFunctionPlugin(getFunId(), 1, "leave", "leave_typename",
						new DakaTableColorInfo(R.color.daka_askleave,0xffe4f5fd)));
	
		// The fill title text is formatted with this function's id.
		setFillTextCreator(new StringIdAddTextCreator(R.string.attendance_fill_title).setFormatFunName(getFunId()));
	}
	
	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		// Sort key 70 sets this send plugin's position relative to the other chat send plugins.
		return new AskLeaveSendPlugin().setSortKey(70);
	}
	/**
	 * Maps apply messages of body type askleavelink to the leave codes. It reuses the detail
	 * runner from AskLeaveDetailActivity, so a message and the detail screen fetch details the
	 * same way.
	 */
	private static class AskLeaveMessagePlugin extends ApplyMessagePluginConfig{

		public AskLeaveMessagePlugin(String id) {
			super(20, id);
		}

		@Override
		public String getApprovalCode() {
			return "/leave/approve";
		}

		@Override
		public String getBodyType() {
			return "askleavelink";
		}

		@Override
		public String getDeleteCode() {
			return "/leave/del";
		}

		@Override
		public String getDetailCode() {
			return "/leave/detail";
		}

		@Override
		public String getModifyCode() {
			return "/leave/update";
		}

		@Override
		public XHttpRunner getDetailRunner() {
			return AskLeaveDetailActivity.createGetDetailRunner();
		}
		
	}
	
	/**
	 * Only the body type differs from the base approval message config.
	 */
	private static class AskLeaveApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public AskLeaveApprovalMessagePluginConfig(String id) {
			super(21, id);
		}

		@Override
		public String getBodyType() {
			return "askleaveapprovelink";
		}
		
	}
	
	/**
	 * Only the body type differs from the base modify message config.
	 */
	private static class AskLeaveModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public AskLeaveModifyMessagePluginConfig(String id) {
			super(28, id);
		}

		@Override
		public String getBodyType() {
			return "askleavemodifylink";
		}
	}

	@Override
	public NoTaskTabItem onCreateNoTaskTabItem() {
		return null;
	}
}
