/*
 * Base configuration for chat messages that carry an application, with subclasses supplying the
 * body type and the event codes for detail, delete, modify and approval. Tapping a message opens
 * the function's detail screen with the application id. When the chat adapter is set up, one UI
 * delegate is built, wired with event handlers and shared by the left and right message view
 * providers.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ApplyMessageTypeProcessor;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApplyViewHolder;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApplyViewRightProvider;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;

public abstract class ApplyMessagePluginConfig extends FunMessagePluginConfig{

	public ApplyMessagePluginConfig(int messageType, String funId) {
		super(messageType, funId);
		// getBodyType is abstract and runs inside this constructor, before the subclass's own
		// fields are initialised, so its overrides must not rely on them.
		setBodyType(getBodyType());
	}

	public abstract String getBodyType();
	protected void onInitApplyUIDelete(ApplyViewLeftProvider.ApplyViewUIDelegate uiDelegate){
		// The detail runner is registered globally under the detail code, so pushing that code
		// runs the subclass's HTTP runner; this happens on every call.
		AndroidEventManager.getInstance().registerEventRunner(getDetailCode(), getDetailRunner());
		// Modify and approval reuse the simple detail handler, while the detail code also gets the
		// delegate's detail event code.
		uiDelegate.setDetailEventCode(getDetailCode())
			.addApplyEventHandler(getDetailCode(),
					new ApplyViewLeftProvider.DetailApplyEventHandler(new ApplyViewLeftProvider.SimpleMessageApplyItemDetailApplyEventHandler()))
			.addApplyEventHandler(getDeleteCode(), new ApplyViewLeftProvider.DeleteApplyEventHandler())
			.addApplyEventHandler(getModifyCode(), new ApplyViewLeftProvider.SimpleMessageApplyItemDetailApplyEventHandler())
			.addApplyEventHandler(getApprovalCode(), new ApplyViewLeftProvider.SimpleMessageApplyItemDetailApplyEventHandler());
	}
	public abstract String getDetailCode();
	public abstract XHttpRunner getDetailRunner();
	public abstract String getDeleteCode();
	public abstract String getModifyCode();
	public abstract String getApprovalCode();
	
	@Override
	public void onOpenMessage(XMessage message, ChatActivity activity) {
		// Messages with no application item are ignored.
		MessageApplyItem apply = WQMessageUtils.getMessageApplyItem(message);
		if (apply != null) {
			Bundle bundle = new Bundle();
			// Only the id is passed, which ApprovalDetailActivity reads when no "data" extra is
			// given.
			bundle.putString("id", apply.getId());
			FunUtils.launchDetailActivity(activity, mFunId, bundle);
		}
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter messageAdapter) {
		// The adapter's context is cast to ChatActivity, so the adapter must belong to a chat
		// screen.
		ApplyUIDelegate uiDelegate = new ApplyUIDelegate((ChatActivity)messageAdapter.getContext(),mFunId);
		onInitApplyUIDelete(uiDelegate);
		messageAdapter.addIMMessageViewProvider(new ApplyViewLeftProvider(mMessageType, uiDelegate));
		messageAdapter.addIMMessageViewProvider(new ApplyViewRightProvider(mMessageType, uiDelegate));
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new ApplyMessageTypeProcessor();
	}
	
	@Override
	public String getContentSuffix(XMessage xmessage) {
		return getSimpleContentSuffix(xmessage);
	}
	
	private static class ApplyUIDelegate extends ApplyViewLeftProvider.ApplyViewUIDelegate{

		public ApplyUIDelegate(ChatActivity chatActivity, String funId) {
			super(chatActivity, funId);
		}

		@Override
		public void onSetStatus(ApplyViewHolder holder,
				MessageApplyItem messageApplyItem) {
			// Status text comes from the message's status and its me-approved flag.
			ApprovalSetAdapter.setStatusForIM(holder.mTextViewStatus, messageApplyItem.mStatus, messageApplyItem.mMeApproved);
		}
	}

}
