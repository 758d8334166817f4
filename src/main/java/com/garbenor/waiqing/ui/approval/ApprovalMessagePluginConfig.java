/*
 * Configures IM messages of one approval message type for one function. The constructor sets the
 * body type from the subclass, and left and right message view providers share a single delegate
 * that points back to this config. The delegate fills each bubble's type text with
 * getContentSuffix, which builds an agreed or disagreed sentence and appends the function's name.
 * getBodyType is called from this constructor, before subclass field initializers run, so its
 * result must not depend on subclass fields.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ApproveMessageJson;
import com.garbenor.waiqing.im.ApproveMessageTypeProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApprovalViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApprovalViewRightProvider;
import com.garbenor.waiqing.im.ui.ApproveViewHolder;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public abstract class ApprovalMessagePluginConfig extends FunMessagePluginConfig{
	
	public ApprovalMessagePluginConfig(int messageType,String funId){
		super(messageType,funId);
		setBodyType(getBodyType());
	}
	
	public abstract String getBodyType();

	public static class ApprovalMessageUIDelegate extends ApprovalViewLeftProvider.ApprovalUIDelegate{
		
		/**
		 * Set by onAddMessageViewProvider before the providers use the delegate; onSetType reads
		 * it.
		 */
		public ApprovalMessagePluginConfig mConfig;
		
		protected ApprovalMessageUIDelegate(){
			
		}

		@Override
		public void onSetType(ApproveViewHolder holder, XMessage msg,
				ApproveMessageJson jsonObj) {
			holder.mTextViewType.setText(mConfig.getContentSuffix(msg));
		}
		
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// One delegate serves both left and right providers; subclasses can supply their own
		// delegate through onCreateApprovalMessageUIDelegate.
		ApprovalMessageUIDelegate delegate = onCreateApprovalMessageUIDelegate();
		delegate.mConfig = this;
		adapter.addIMMessageViewProvider(new ApprovalViewLeftProvider(mMessageType, delegate));
		adapter.addIMMessageViewProvider(new ApprovalViewRightProvider(mMessageType, delegate));
	}
	
	protected ApprovalMessageUIDelegate onCreateApprovalMessageUIDelegate(){
		return new ApprovalMessageUIDelegate();
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new ApproveMessageTypeProcessor();
	}

	@Override
	public void onOpenMessage(XMessage msg, ChatActivity activity) {
		
	}
	
	/**
	 * Without JSON, isApplyAgreed decides agree or disagree, and the sender's name goes second
	 * when the message is from self and first otherwise, with R.string.ni in the other slot. With
	 * JSON, the agree flag and target come from ApproveMessageJson. For a message from self the
	 * target is to_uname. Otherwise the target is R.string.ni when to_uid is the local user and
	 * to_uname when it is not. Example: a received JSON message with agree true and to_uid local
	 * gives message_agree(sender name, ni) followed by the function name.
	 */
	@Override
	public String getContentSuffix(XMessage message) {
		String suffixName = getSuffixName();
		
		String strJson = WQMessageUtils.getJson(message);
		Context context = XApplication.getApplication();
		if(TextUtils.isEmpty(strJson)){
			if(message.isFromSelf()){
				if(WQMessageUtils.isApplyAgreed(message)){
					return context.getString(R.string.message_agree,context.getString(R.string.ni),message.getUserName())
							+suffixName;
				}else{
					return context.getString(R.string.message_disagree,context.getString(R.string.ni),message.getUserName())
							+suffixName;
				}
			}else{
				if(WQMessageUtils.isApplyAgreed(message)){
					return context.getString(R.string.message_agree,message.getUserName(),context.getString(R.string.ni))
							+suffixName;
				}else{
					return context.getString(R.string.message_disagree,message.getUserName(),context.getString(R.string.ni))
							+suffixName;
				}
			}
		}else{
			
			JSONObject jsonObj = WUtils.safeToJsonObject(strJson);
			ApproveMessageJson json  = new ApproveMessageJson(jsonObj);
			
			if(message.isFromSelf()){
				return json.agree ? context.getString(R.string.message_agree, context.getString(R.string.ni),json.to_uname)+suffixName : 
					context.getString(R.string.message_disagree, context.getString(R.string.ni),json.to_uname)+suffixName;
			}else{
				if(json.agree){
					return IMKernel.isLocalUser(json.to_uid) ? (context.getString(R.string.message_agree, message.getUserName(),context.getString(R.string.ni))+suffixName)
							: (context.getString(R.string.message_agree, message.getUserName(),json.to_uname)+suffixName);
				}else{
					return IMKernel.isLocalUser(json.to_uid) ? (context.getString(R.string.message_disagree, message.getUserName(),context.getString(R.string.ni))+suffixName)
							: (context.getString(R.string.message_disagree, message.getUserName(),json.to_uname)+suffixName);
				}
			}
		}
	}
	
	public String getSuffixName(){
		// The function name is looked up by mFunId, with null passed as the second argument.
		return FunUtils.getFunName(mFunId, null);
	}
}
