/*
 * Renders approval-result chat cards for one message type, here for messages sent by other users.
 * acceptHandle picks the messages, onSetViewHolder inflates and attaches the card layout once per
 * holder, and onUpdateView styles it on each bind. If the message carries a Propertys extension,
 * the approval state comes from its "status" field and the text from its "title" and "cli_name"
 * fields. Otherwise WQMessageUtils decides the state, the title is cleared and the message content
 * is shown. An approved card gets a green title and the agree icon and background; any other state
 * gets orange and the disagree variants.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.ui.common_module.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientManageViewLeftProvider extends CommonViewProvider<ClientManageViewLeftProvider.ClientManageViewHolder>{
	/**
	 * Message type this provider claims; the right-side subclass reads it in its own acceptHandle.
	 */
	public int mMsgType;
	
	public ClientManageViewLeftProvider(int msgType) {
		mMsgType = msgType;
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		// For example, a provider built with type 5 takes a type-5 message from another user but
		// not one the current user sent.
		return !msg.isFromSelf() && msg.getType() == mMsgType;
	}

	@Override
	protected ClientManageViewHolder onCreateViewHolder() {
		return new ClientManageViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView,
			ClientManageViewHolder holder, XMessage msg) {
		super.onSetViewHolder(convertView, holder, msg);
		Context context = convertView.getContext();
		// The card layout is bound into the holder before anything reads the holder's text views,
		// since setTextColorResId below needs mTextViewContent to be injected already.
		View view = SystemUtils.inflate(context, R.layout.clientmanage_adapter_message);
		FinalActivity.initInjectedView(holder, view);
		setContentViewMatchParent(holder);
		// The card fills the frame's width, wraps its height and is centred.
		LayoutParams lp_content = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		holder.mContentView.addView(view,lp_content);
		
		SystemUtils.setTextColorResId(holder.mTextViewContent, R.color.normal_black);
		
		holder.mImageViewAvatar.setVisibility(View.GONE);
	}

	@Override
	protected void onUpdateView(ClientManageViewHolder holder, XMessage msg) {
		Object object = msg.getExtObj();
		if(object != null && object instanceof Propertys){
			Propertys propertys = (Propertys) object;
			//审核结果
			if(checkIsAgree(propertys)){
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.green); 
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.chat_form_agree_icon, 0, 0, 0);
				// Own messages get the plain drawable and others get the "_l" one. Because this
				// method is shared with the right-side subclass, each side ends up with its own
				// background.
				holder.mContentView.setBackgroundResource(msg.isFromSelf() ? R.drawable.chat_form_agree : R.drawable.chat_form_agree_l); 
			}else{
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.orange);
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.chat_form_disagree_icon, 0, 0, 0);
				holder.mContentView.setBackgroundResource(msg.isFromSelf() ? R.drawable.chat_form_disagree : R.drawable.chat_form_disagree_l);
			}
			holder.mTextViewType.setText(propertys.getStringValue("title"));
			holder.mTextViewContent.setText(propertys.getStringValue("cli_name"));
		}else{
			if(WQMessageUtils.isApplyAgreed(msg)){
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.green); 
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.chat_form_agree_icon, 0, 0, 0);
				holder.mContentView.setBackgroundResource(msg.isFromSelf() ? R.drawable.chat_form_agree : R.drawable.chat_form_agree_l); 
			}else{
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.orange);
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.chat_form_disagree_icon, 0, 0, 0);
				holder.mContentView.setBackgroundResource(msg.isFromSelf() ? R.drawable.chat_form_disagree : R.drawable.chat_form_disagree_l);
			}
			// Clears the title so no title from an earlier bind of this holder stays on screen.
			holder.mTextViewType.setText(null);
			holder.mTextViewContent.setText(msg.getContent());
		}
	}
	
	/**
	 * Only a status of exactly "2" counts as agreed. A missing, null or any other value falls into
	 * the orange disagree styling.
	 */
	private boolean checkIsAgree(Propertys propertys) {
		String status = propertys.getStringValue("status");
		return TextUtils.equals(status, "2");
	}

	/**
	 * Each field is filled by FinalActivity.initInjectedView, matching the id name in its
	 * annotation against the inflated card layout.
	 */
	static class ClientManageViewHolder extends CommonViewProvider.CommonViewHolder{
		@ViewInject(idString="llcontent")
		public LinearLayout mLinearLayoutContent;
		@ViewInject(idString="tvContent")
		public TextView mTextViewContent;
		@ViewInject(idString="tvType")
		public TextView mTextViewType;
	}
}
