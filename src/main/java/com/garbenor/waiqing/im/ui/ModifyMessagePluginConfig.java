/*
 * Configures a chat message type whose messages appear as a form-edit card. It registers a left
 * and a right view provider that share one delegate, and it supplies a ModifyMessageTypeProcessor.
 * Tapping a message opens a detail screen for the message's modify id. The delegate gets a
 * back-reference to this config so the shared card can show the config's label text. Subclasses
 * supply the body type and may swap in a different delegate through onCreateModifyUIDelegate.
 */
package com.garbenor.waiqing.im.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ModifyMessageTypeProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public abstract class ModifyMessagePluginConfig extends FunMessagePluginConfig{

	public ModifyMessagePluginConfig(int type,String defaultFunId){
		super(type,defaultFunId);
		
		// The body type is filled only when the superclass constructor left it empty. getBodyType
		// runs here, before a subclass constructor body has run, so it must not depend on subclass
		// fields.
		if(TextUtils.isEmpty(mBodyType)){
			setBodyType(getBodyType());
		}
	}
	
	@Override
	public void onOpenMessage(XMessage message,ChatActivity activity) {
		String id = WQMessageUtils.getModifyId(message);
		// Messages without a modify id are ignored and nothing is launched.
		if(!TextUtils.isEmpty(id)){
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			FunUtils.launchDetailActivity(activity, mFunId, bundle);
		}
	}
	
	public static class CommonModifyUIDelegate extends ModifyViewLeftProvider.ModifyUIDelegate{
		public ModifyMessagePluginConfig mConfig;
		protected CommonModifyUIDelegate(){}
		/**
		 * Final so that subclasses customize through onUpdateContent. The type label is always
		 * overwritten last with the config's suffix. mConfig must be set before the first call.
		 */
		@Override
		public final void onUpdateView(ModifyViewLeftProvider provider,
				ModifyViewHolder holder, XMessage message) {
			onUpdateContent(provider,holder, message);
			holder.mTextViewType.setText(mConfig.getContentSuffix(message));
		}
		public void onUpdateContent(ModifyViewLeftProvider provider,
				ModifyViewHolder holder,XMessage message){
			// The default falls back to the base delegate styling: blue label, edit icon, edit
			// background and the raw message content.
			super.onUpdateView(provider, holder, message);
		}
	}
	
	public abstract String getBodyType();
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		CommonModifyUIDelegate delegate = onCreateModifyUIDelegate();
		// Assigned before either provider exists, so no view update can run with a null config.
		delegate.mConfig = this;
		// Both providers share the delegate. Left accepts messages from others and right accepts
		// messages from self, so each message of this type matches exactly one.
		adapter.addIMMessageViewProvider(new ModifyViewLeftProvider(mMessageType,delegate));
		adapter.addIMMessageViewProvider(new ModifyViewRightProvider(mMessageType,delegate));
	}
	
	public CommonModifyUIDelegate onCreateModifyUIDelegate(){
		return new CommonModifyUIDelegate();
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new ModifyMessageTypeProcessor();
	}

	@Override
	public String getContentSuffix(XMessage message) {
		// The first format argument is the "ni" string for the user's own messages, otherwise the
		// sender's name. The second is the function name.
		return WUtils.getString(R.string.message_modify,
				message.isFromSelf() ? WUtils.getString(R.string.ni) : message.getUserName(),getSuffixName());
	}
	
	public String getSuffixName(){
		return FunUtils.getFunName(mFunId, null);
	}
}
