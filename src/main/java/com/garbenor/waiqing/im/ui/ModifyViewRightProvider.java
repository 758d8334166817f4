/*
 * Mirrors the left provider for messages the user sent. It reuses the same layout and delegate and
 * swaps only the background drawables.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.waiqing_core.R;

public class ModifyViewRightProvider extends ModifyViewLeftProvider{

	public ModifyViewRightProvider(int msgType,
			ModifyUIDelegate onUpdateModifyUIDelegate) {
		super(msgType, onUpdateModifyUIDelegate);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Exact complement of the left provider's test, so a message is never claimed by both.
		return message.isFromSelf() && message.getType() == mMsgType;
	}
	
	@Override
	public int getTaskFinishBackgroundResId() {
		return R.drawable.chat_form_agree;
	}
	
	@Override
	public int getTaskNotifyBackgroundResId() {
		return R.drawable.chat_form_disagree;
	}
	
	@Override
	public int getModifyBackgroundResId() {
		return R.drawable.chat_form_edit;
	}
}
