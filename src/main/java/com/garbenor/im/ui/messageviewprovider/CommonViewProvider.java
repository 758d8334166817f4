package com.garbenor.im.ui.messageviewprovider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Draws the messages it accepts in a chat: a row with the avatar, the sender's name and a content
 * frame (message_common_left for others' messages, message_common_right for own ones) that the
 * subclass fills.
 */
public abstract class CommonViewProvider<T extends CommonViewProvider.CommonViewHolder> {
	
	protected IMMessageAdapter mAdapter;
	
	public static class CommonViewHolder{
		@ViewInject(idString = "ivAvatar")
		public ImageView	mImageViewAvatar;
		@ViewInject(idString = "tvName")
		public TextView		mTextViewName;
		@ViewInject(idString = "viewContent")
		public FrameLayout	mContentView;
		@ViewInject(idString = "pbSending")
		public View			mViewSending;
		@ViewInject(idString = "ivWarning")
		public View			mViewWarning;
	}
	
	public void setAdapter(IMMessageAdapter adapter){
		mAdapter = adapter;
	}
	
	public abstract boolean acceptHandle(XMessage message);
	
	protected abstract T onCreateViewHolder();
	
	@SuppressWarnings("unchecked")
	public View getView(XMessage message,View convertView,ViewGroup parent){
		T holder;
		if(convertView == null || convertView.getTag() == null || convertView.getTag(R.id.viewContent) != this){
			convertView = SystemUtils.inflate(parent.getContext(),
					message.isFromSelf() ? R.layout.message_common_right : R.layout.message_common_left);
			holder = onCreateViewHolder();
			onSetViewHolder(convertView, holder, message);
			convertView.setTag(holder);
			convertView.setTag(R.id.viewContent, this);
		}else{
			holder = (T) convertView.getTag();
		}
		onSetContentViewBackground(holder, message);
		// an own message's user fields may hold the other side (a single chat's): its sender is the local user
		String uid = message.isFromSelf() ? IMKernel.getLocalUser() : message.getUserId();
		if(holder.mImageViewAvatar != null && mAdapter != null){
			mAdapter.getAvatarNameManager().setAvatar(holder.mImageViewAvatar, ActivityType.SingleChat, uid);
		}
		if(holder.mTextViewName != null && message.isFromSelf()){
			VCardProvider.getInstance().setName(holder.mTextViewName, uid);
		}else if(holder.mTextViewName != null){
			holder.mTextViewName.setText(message.getUserName());
		}
		if(holder.mViewSending != null){
			holder.mViewSending.setVisibility(message.getSendState() == XMessage.SendState_Sending ? View.VISIBLE : View.GONE);
		}
		if(holder.mViewWarning != null){
			holder.mViewWarning.setVisibility(message.getSendState() == XMessage.SendState_Fail ? View.VISIBLE : View.GONE);
		}
		onUpdateView(holder, message);
		return convertView;
	}
	
	protected void onSetViewHolder(View view,T holder,XMessage message){
		FinalActivity.initInjectedView(holder, CommonViewHolder.class, view);
	}
	
	protected void setContentViewMatchParent(T holder){
		ViewGroup.LayoutParams lp = holder.mContentView.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		holder.mContentView.setLayoutParams(lp);
	}
	
	protected void onSetContentViewBackground(T holder,XMessage message){
		holder.mContentView.setBackgroundResource(message.isFromSelf() ? R.drawable.chat_bubble_right : R.drawable.chat_bubble_left);
	}
	
	protected abstract void onUpdateView(T holder,XMessage message);
}
