/*
 * Renders modify-type messages from other users as a card inside the common chat row, and is the
 * base of the right-hand provider. Building a holder inflates the card layout into the content
 * frame. Each update is handed to a ModifyUIDelegate, which styles the card through the provider's
 * background getters, and these getters return left-side drawables that the subclass overrides.
 */
package com.garbenor.waiqing.im.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;

public class ModifyViewLeftProvider extends CommonViewProvider<ModifyViewHolder>{

	protected int mMsgType;
	private ModifyUIDelegate mDelegate;
	
	public ModifyViewLeftProvider(int msgType,ModifyUIDelegate onUpdateModifyUIDelegate) {
		mMsgType = msgType;
		mDelegate = onUpdateModifyUIDelegate;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == mMsgType;
	}

	@Override
	protected ModifyViewHolder onCreateViewHolder() {
		return new ModifyViewHolder();
	}

	@Override
	protected void onSetViewHolder(View view, ModifyViewHolder holder,
			XMessage message) {
		super.onSetViewHolder(view, holder, message);
		
		// Injection runs against the inflated card rather than the row, because tvType and
		// tvContent live in that layout. The card is then added full width and centred, the avatar
		// is hidden and its remark section is hidden.
		View v = SystemUtils.inflate(view.getContext(), R.layout.message_askleave_approve);
		FinalActivity.initInjectedView(holder, v);
		setContentViewMatchParent(holder);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		holder.mContentView.addView(v,lp);
		holder.mImageViewAvatar.setVisibility(View.GONE);
		v.findViewById(R.id.viewRemark).setVisibility(View.GONE);
	}
	
	/**
	 * Left empty so no bubble background is applied here; the delegate sets the content background
	 * on every update instead.
	 */
	@Override
	protected void onSetContentViewBackground(ModifyViewHolder holder,
			XMessage message) {
		
	}

	@Override
	protected void onUpdateView(ModifyViewHolder holder, XMessage message) {
		mDelegate.onUpdateView(this,holder, message);
	}

	/**
	 * Default card styling. Config delegates either extend it or replace onUpdateContent entirely.
	 */
	public static class ModifyUIDelegate{
		public void onUpdateView(ModifyViewLeftProvider provider,
				ModifyViewHolder holder, XMessage message){
			SystemUtils.setTextColorResId(holder.mTextViewType, R.color.blue);
			// Asks the provider, not a fixed id, so the right-hand provider yields its own edit
			// drawable.
			holder.mContentView.setBackgroundResource(provider.getModifyBackgroundResId());
			holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_edit_icon, 0, 0, 0);
			// Content is set last, through a separate hook that subclasses can override.
			onSetContent(holder,message);
		}
		public void onSetContent(ModifyViewHolder holder, XMessage message){
			holder.mTextViewContent.setText(message.getContent());
		}
	}
	
	/**
	 * Task-finish and task-notify backgrounds let other delegates reuse this provider's
	 * side-specific drawables.
	 */
	public int getTaskFinishBackgroundResId(){
		return R.drawable.chat_form_agree_l;
	}
	
	public int getTaskNotifyBackgroundResId(){
		return R.drawable.chat_form_disagree_l;
	}
	
	public int getModifyBackgroundResId(){
		return R.drawable.chat_form_edit_l;
	}
}
