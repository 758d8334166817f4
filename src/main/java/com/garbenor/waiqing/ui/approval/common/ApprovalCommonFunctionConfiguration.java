/*
 * Configures the custom approval function: fill-button text, short name, a search filter opening
 * ApprovalCommonSearchActivity, the template list screen, and two chat message plugins. The
 * constructor derives a base message type from the function id and gives approval notices that
 * type and apply notices the next one. The apply plugin shows apply messages in chat through left
 * and right view providers sharing one UI delegate, and builds a suffix from the template name.
 * Its processor turns received packets into MessageApplyItem data and keeps the raw JSON for that
 * suffix.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.function.template.TempletListActivity2;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.PropertysMessageTypeProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApplyViewHolder;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApplyViewRightProvider;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;

public class ApprovalCommonFunctionConfiguration extends ApprovalFunctionConfiguration implements AppBaseListener{
	
	public ApprovalCommonFunctionConfiguration(String id, Class<?> claFun) {
		super(id,claFun);
		// Passes itself to manageAppPlugin, which the AppBaseListener interface allows.
		manageAppPlugin(this);
		
		setTemplateId("2");
		
		// Example: a base type of 100 gives approval messages type 100 and apply messages type
		// 101.
		int  messageType = WQMessageUtils.getFunMessageTypeBase(id);
		ApprovalCommonApprovalMessagePluginConfig mpc = new ApprovalCommonApprovalMessagePluginConfig(messageType, id);
		new MessagePlugin(mpc);
		ApprovalCommonMessagePlugin mpc2 = new ApprovalCommonMessagePlugin(messageType+1, id);
		new MessagePlugin(mpc2);
	}
	
	@Override
	public CharSequence getFillText(boolean off) {
		// Only the off case gets the custom add label; otherwise the base text is kept.
		if(off){
			return WUtils.getString(R.string.approval_common_apply_add);
		}else{
			return super.getFillText(off);
		}
	}
	
	@Override
	public String getShortName() {
		return WUtils.getString(R.string.approval_common_apply_1);
	}
	
	@Override
	protected FilterItem createSearchFilterItem(BaseActivity activity) {
		String templateId = WUtils.getTemplateId(activity);
		String title;
		// A non-empty template id other than "0" picks the no-template search title; empty or "0"
		// picks the general one.
		if(!TextUtils.isEmpty(templateId) && !"0".equals(templateId)){
			title = activity.getString(R.string.approval_common_search_no_template);
		}else{
			title = activity.getString(R.string.approval_common_search);
		}
		return new SearchFilterItem(title,ApprovalCommonSearchActivity.class){
			@Override
			protected Bundle onSearchBundle(Bundle bundle) {
				// The bundle may arrive null; a new one is made so the filter name is always
				// passed as "title".
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.putString("title", getName());
				return super.onSearchBundle(bundle);
			}
		}.setType(1);
	}
	
	@Override
	public Class<?> getTemplateListActivityClass() {
		return TempletListActivity2.class;
	}
	
	/**
	 * Approval notice config that differs from its base only by body type.
	 */
	private static class ApprovalCommonApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public ApprovalCommonApprovalMessagePluginConfig(int messageType, String funId) {
			super(messageType, funId);
		}

		@Override
		public String getBodyType() {
			return "askdiyapprovelink";
		}
	}
	
	private static class ApprovalCommonMessagePlugin extends ApplyMessagePluginConfig{

		public ApprovalCommonMessagePlugin(int messageType, String funId) {
			super(messageType, funId);
		}
		
		@Override
		public void onAddMessageViewProvider(IMMessageAdapter adapter) {
			// The adapter context is cast to ChatActivity, so this provider works only inside a
			// chat screen.
			ApplyUIDelegate delegate = new ApplyUIDelegate((ChatActivity)adapter.getContext(), mFunId);
			// The delegate goes through the base init hook before both providers share it.
			onInitApplyUIDelete(delegate);
			adapter.addIMMessageViewProvider(new ApplyViewLeftProvider(mMessageType, delegate));
			adapter.addIMMessageViewProvider(new ApplyViewRightProvider(mMessageType, delegate));
		}
		
		@Override
		public String getContentSuffix(XMessage message) {
			// Any failure while reading the ext JSON falls through to the base suffix below.
			try{
				String json = message.getExtString();
				Propertys property = new Propertys(WUtils.safeToJsonObject(json));
				// Example: ext JSON with templet_name "Trip" gives "Trip" followed by the
				// waiting-approval string.
				return property.getStringValue("templet_name")+
				 WUtils.getString(R.string.approval_common_wait_approval);
			}catch (Exception e) {
			}
			return super.getContentSuffix(message);
		}
		
		@Override
		public MessageTypeProcessor createMessageTypeProcessor() {
			return new ApprovalCommonMessageTypeProcessor();
		}
		
		@Override
		public XHttpRunner getDetailRunner() {
			// Reuses the detail screen's runner so chat lookups parse the same ApprovalCommon
			// response.
			return ApprovalCommonDetailActivity.createGetDetailRunner();
		}
		
		@Override
		public String getApprovalCode() {
			return "/approve/diyapprove/approve";
		}

		@Override
		public String getBodyType() {
			return "askdiylink";
		}

		@Override
		public String getDeleteCode() {
			return "/approve/diyapprove/del";
		}

		@Override
		public String getDetailCode() {
			return "/approve/diyapprove/info";
		}

		@Override
		public String getModifyCode() {
			return "/approve/diyapprove/add";
		}
		
		/**
		 * Customises apply bubbles: status through the shared adapter helper, content hidden,
		 * apply info shown.
		 */
		private static class ApplyUIDelegate extends ApplyViewLeftProvider.ApplyViewUIDelegate{

			public ApplyUIDelegate(ChatActivity chatActivity, String funId) {
				super(chatActivity, funId);
			}
			
			@Override
			public void onSetStatus(ApplyViewHolder vh, MessageApplyItem mai) {
				// Status text depends on both the item status and whether the current user has
				// approved it.
				ApprovalSetAdapter.setStatusForIM(vh.mTextViewStatus, mai.mStatus, mai.mMeApproved);
			}
			
			@Override
			public void onSetInfo(ApplyViewHolder vh, MessageApplyItem mai) {
				super.onSetInfo(vh, mai);
				vh.mTextViewContent.setVisibility(View.GONE);
				vh.mTextViewApplyInfo.setText(mai.mApplyInfo);
			}
		}
	}
	/**
	 * Parses incoming apply packets, reading the extra data from the body's "json" attribute.
	 */
	private static class ApprovalCommonMessageTypeProcessor extends PropertysMessageTypeProcessor{

		@Override
		public void onParseReceiveAttribute(XMessage message,Message packet, Message.Body body) {
			super.onParseReceiveAttribute(message, packet, body);
			String json = body.attributes.getAttributeValue("json");
			Propertys property = new Propertys(WUtils.safeToJsonObject(json));
			MessageApplyItem mai = createMessageApplyItem(property);
			// Only when an item is built is the raw JSON kept as the ext string, which
			// getContentSuffix later reads for templet_name.
			if(mai != null){
				message.setExtString(json);
				WQMessageUtils.setMessageApplyItem(message, mai);
			}
		}
		
		/**
		 * Maps the id, status, applyinfo, typename and content keys; the third argument is passed
		 * as null.
		 */
		public MessageApplyItem createMessageApplyItem(Propertys property){
			return new MessageApplyItem(property.getStringValue("id"), 
					property.getStringValue("status")
					, null
					, property.getStringValue("applyinfo")
					, property.getStringValue("typename")
					,property.getStringValue("content"));
		}
	}
}
