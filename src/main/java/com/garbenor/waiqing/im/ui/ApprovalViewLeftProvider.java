/*
 * Renders approval-result messages from other users as a card colored by agreement. The parsed
 * JSON is cached by message id, so a message's JSON is parsed only on its first draw. Messages
 * without JSON fall back to the message's agreed flag and its plain content. ApprovalUIDelegate
 * lets callers fill the type line and override the content text.
 */
package com.garbenor.waiqing.im.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.ApproveMessageJson;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class ApprovalViewLeftProvider extends CommonViewProvider<ApproveViewHolder>{
	
	/**
	 * Parsed approval info keyed by message id; entries are never removed while the provider
	 * lives.
	 */
	private HashMap<String, ApproveMessageJson> mMapIdToInfo = new HashMap<String, ApproveMessageJson>();
	
	protected int mMsgType;
	private ApprovalUIDelegate mDelegate;
	
	public ApprovalViewLeftProvider(int msgType,ApprovalUIDelegate delegate){
		mMsgType = msgType;
		mDelegate = delegate;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == mMsgType;
	}

	@Override
	protected ApproveViewHolder onCreateViewHolder() {
		return new ApproveViewHolder();
	}

	@Override
	protected void onSetViewHolder(View v, ApproveViewHolder viewholder,
			XMessage message) {
		super.onSetViewHolder(v, viewholder, message);
		View view = SystemUtils.inflate(v.getContext(), R.layout.message_askleave_approve);
		FinalActivity.initInjectedView(viewholder, view);
		// The left variant hides the arrow view and, below, the avatar.
		view.findViewById(R.id.viewArrow).setVisibility(View.GONE);
		setContentViewMatchParent(viewholder);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		viewholder.mContentView.addView(view,flp);
		SystemUtils.setTextColorResId(viewholder.mTextViewContent, R.color.normal_black);
		viewholder.mImageViewAvatar.setVisibility(View.GONE);
	}

	@Override
	protected void onUpdateView(ApproveViewHolder viewholder,
			XMessage message) {
		ApproveMessageJson info = mMapIdToInfo.get(message.getId());
		if(info == null)
		{
			String content = WQMessageUtils.getJson(message);
			// Empty JSON leaves info null and uncached, so the check repeats on the next draw.
			if(!TextUtils.isEmpty(content)){
				info = new ApproveMessageJson(WUtils.safeToJsonObject(content));
				mMapIdToInfo.put(message.getId(), info);
			}
		}

		// Without JSON, agreement comes from isApplyAgreed. onSetType then receives a null info,
		// the raw message content is shown and the remark is hidden.
		if(info == null){
			if(WQMessageUtils.isApplyAgreed(message)){
				SystemUtils.setTextColorResId(viewholder.mTextViewType, R.color.green);
				viewholder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_agree_icon, 0, 0, 0);
				// The _l background is used for messages from others, the plain one for the user's
				// own messages.
				viewholder.mContentView.setBackgroundResource(message.isFromSelf() ? R.drawable.chat_form_agree : R.drawable.chat_form_agree_l);
			}else{
				SystemUtils.setTextColorResId(viewholder.mTextViewType, R.color.orange);
				viewholder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_disagree_icon, 0, 0, 0);
				viewholder.mContentView.setBackgroundResource(message.isFromSelf() ? R.drawable.chat_form_disagree : R.drawable.chat_form_disagree_l);
			}
			mDelegate.onSetType(viewholder, message, info);
			viewholder.mTextViewContent.setText(message.getContent());
			viewholder.mViewRemark.setVisibility(View.GONE);
		}else{
			if(info.agree){
				SystemUtils.setTextColorResId(viewholder.mTextViewType, R.color.green);
				viewholder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_agree_icon, 0, 0, 0);
				viewholder.mContentView.setBackgroundResource(message.isFromSelf() ? R.drawable.chat_form_agree : R.drawable.chat_form_agree_l);
			}else{
				SystemUtils.setTextColorResId(viewholder.mTextViewType, R.color.orange);
				viewholder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_disagree_icon, 0, 0, 0);
				viewholder.mContentView.setBackgroundResource(message.isFromSelf() ? R.drawable.chat_form_disagree : R.drawable.chat_form_disagree_l);
			}
			mDelegate.onSetType(viewholder, message, info);
			mDelegate.onSetContent(viewholder, message, info);
			// The remark is shown only when non-empty, prefixed by the bracketed suggestion label.
			if(TextUtils.isEmpty(info.remark)){
				viewholder.mViewRemark.setVisibility(View.GONE);
			}else{
				viewholder.mViewRemark.setVisibility(View.VISIBLE);
				viewholder.mTextViewRemark.setText("["+WUtils.getString(R.string.approval_suggestion)+"] "+info.remark);
			}
		}
	}
	
	/**
	 * Default delegate: onSetType does nothing, and onSetContent shows the type name with either
	 * the apply info or the cost.
	 */
	public static class ApprovalUIDelegate{
		
		public void onSetType(ApproveViewHolder viewholder,XMessage message,ApproveMessageJson info){
			
		}
		
		public void onSetContent(ApproveViewHolder viewholder,XMessage message,ApproveMessageJson info){
			// For example, typename "Travel" with cost "120" gives "Travel  ¥120"; with an empty
			// cost the apply info is shown instead.
			if(TextUtils.isEmpty(info.cost)){
				viewholder.mTextViewContent.setText(info.typename+"  "+info.applyinfo);
			}else{
				viewholder.mTextViewContent.setText(info.typename+"  ¥"+info.cost);
			}
		}
		
	}

}
