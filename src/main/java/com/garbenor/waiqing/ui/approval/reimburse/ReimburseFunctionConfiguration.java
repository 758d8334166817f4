/*
 * Configures the reimbursement function for the app. The constructor registers this object with
 * manageAppPlugin, sets a search style with settings turned off, and creates three chat message
 * plugins: one for the application link, one for the approval result and one for modifications.
 * Each plugin gets its own body type string and the function id. onLoad sets the fill button text,
 * and the class also provides the search filter item and a chat send button that opens the
 * reimbursement form.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.ApproveMessageJson;
import com.garbenor.waiqing.im.ui.ApproveViewHolder;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class ReimburseFunctionConfiguration extends ApprovalFunctionConfiguration 
		implements AddChatSendPlugin{
	
	public ReimburseFunctionConfiguration(String id, Class<?> activity) {
		super(id, activity);
		// The object passed here also implements AddChatSendPlugin, and its onCreateChatSendPlugin
		// below returns a new ReimbursementSendPlugin for each chat activity.
		manageAppPlugin(this);
		// Each call to the creator builds a new FindStyleVersion2 rather than sharing one
		// instance.
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			
			@Override
			public FindStyle createObject(Void data) {
				return new FindStyleVersion2().setIsUseSettings(false);
			}
		});
		
		// Each message config receives the function id as its ftype, together with its own numeric
		// code passed to super.
		new MessagePlugin(new ReimburseApplyMessagePluginConfig(id));
		new MessagePlugin(new ReimburseApprovalMessagePluginConfig(id));
		new MessagePlugin(new ReimburseModifyMessagePluginConfig(id));
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		// The fill text is set after super.onLoad has run.
		setFillTextCreator(new StringIdAddTextCreator(R.string.reimbursement_fill));
	}

	@Override
	protected FilterItem createSearchFilterItem(BaseActivity activity) {
		// The search filter comes from the shared static helper, with this configuration passed
		// in.
		return ApprovalFunctionConfiguration.createSearchFilterItem(this, activity);
	}
	
	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity ca) {
		return new ReimbursementSendPlugin().setSortKey(50);
	}
	
	/**
	 * The endpoint strings here repeat those in the list, detail and fill activities, and must be
	 * kept in step with them.
	 */
	private static class ReimburseApplyMessagePluginConfig extends ApplyMessagePluginConfig{
		public ReimburseApplyMessagePluginConfig(String ftype) {
			super(26, ftype);
		}
		
		@Override
		public String getBodyType() {
			return "reimbursementlink";
		}
		
		@Override
		public String getApprovalCode() {
			return "/restitution/approve";
		}
		
		@Override
		public String getDeleteCode() {
			return "/restitution/del";
		}
		
		@Override
		public String getDetailCode() {
			return "/restitution/details";
		}
		
		@Override
		public String getModifyCode() {
			return "/restitution/adds";
		}
		
		@Override
		public XHttpRunner getDetailRunner() {
			// This reuses the detail activity's runner, so message details are parsed as Reimburse
			// exactly as on the detail screen.
			return ReimburseDetailActivity.createGetDetailRunner();
		}
	} 
	
	private static class ReimburseApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{
		
		public ReimburseApprovalMessagePluginConfig(String ftype) {
			super(27, ftype);
		}
		
		@Override
		protected ApprovalMessagePluginConfig.ApprovalMessageUIDelegate onCreateApprovalMessageUIDelegate() {
			return new ApprovalMessagePluginConfig.ApprovalMessageUIDelegate(){
				
				@Override
				public void onSetContent(ApproveViewHolder holder,XMessage msg,
							ApproveMessageJson json) {
					// The content shows the total cost label, a colon and the cost from the
					// message JSON; a cost of "120" gives the label followed by ":120".
					holder.mTextViewContent.setText(WUtils.getString(R.string.approval_total_cost)+
							":"+json.cost);
				}
			};
		}
		
		@Override
		public String getBodyType() {
			return  "reimbursementapprovelink";
		}
		
	}
	
	private static class ReimburseModifyMessagePluginConfig extends ModifyMessagePluginConfig{
		
		public ReimburseModifyMessagePluginConfig(String ftype) {
			super(31, ftype);
		}
		
		@Override
		public String getBodyType() {
			return "reimbursementmodifylink";
		}
	}
	
}
