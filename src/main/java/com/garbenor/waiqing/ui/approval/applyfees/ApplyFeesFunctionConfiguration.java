/*
 * Configures the fee-application function. The constructor registers this object as an app plugin,
 * installs a search style, and creates three message plugins for application, approval and modify
 * links, all under the same code. onLoad sets the fill button text, search filtering goes to the
 * shared approval helper, and chat gets a fee send plugin.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;

public class ApplyFeesFunctionConfiguration extends ApprovalFunctionConfiguration
		implements AddChatSendPlugin {

	public ApplyFeesFunctionConfiguration(String code, Class<?> itemClass) {
		super(code, itemClass);
		manageAppPlugin(this);
		// A new FindStyleVersion2 with settings turned off is created on each request.
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			@Override
			public FindStyle createObject(Void data) {
				return new FindStyleVersion2().setIsUseSettings(false);
			}
		});
		// Each of the three configs returns a different body type string, which keeps application,
		// approval and modify links apart.
		new MessagePlugin(new ApplyFeesMessagePluginConfig(code));
		new MessagePlugin(new ApplyFeesApprovalMessagePluginConfig(code));
		new MessagePlugin(new ApplyFeesModifyMessagePluginConfig(code));
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		setFillTextCreator(new StringIdAddTextCreator(com.garbenor.waiqing.ui.attendance.R.string.apply_fees_fill));
	}
	
	@Override
	protected FilterItem createSearchFilterItem(BaseActivity activity) {
		return ApprovalFunctionConfiguration.createSearchFilterItem(this, activity);
	}
	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity chatActivity) {
		return new ApplyFeesSendPlugin().setSortKey(40);
	}
	/**
	 * Approval-link config, identified by the body type "applyfeesapprovelink".
	 */
	private static class ApplyFeesApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public ApplyFeesApprovalMessagePluginConfig(String appId) {
			super(25, appId);
		}
		
		@Override
		public String getBodyType() {
			return "applyfeesapprovelink";
		}
		
	}
	/**
	 * Modify-link config, identified by the body type "applyfeesmodifylink".
	 */
	private static class ApplyFeesModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public ApplyFeesModifyMessagePluginConfig(String appId) {
			super(30, appId);
		}
		
		@Override
		public String getBodyType() {
			return "applyfeesmodifylink";
		}
		
	}
}
