/*
 * Uses the same apply card as the left provider for messages sent by the current user, with a gray
 * instead of green background; all update logic is inherited.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.waiqing_core.R;

public class ApplyViewRightProvider extends ApplyViewLeftProvider{

	public ApplyViewRightProvider(int msgType,
			ApplyViewUIDelegate uidelegate) {
		super(msgType, uidelegate);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == getMsgType();
	}
	
	@Override
	protected void onSetContentViewBackground(ApplyViewHolder viewholder,XMessage message) {
		viewholder.mContentView.setBackgroundResource(R.drawable.chat_form_gray);
	}

}
