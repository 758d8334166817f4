package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;

/**
 * The approval card of the user's own messages.
 */
public class ApprovalViewRightProvider extends ApprovalViewLeftProvider{

	public ApprovalViewRightProvider(int msgType,ApprovalUIDelegate delegate) {
		super(msgType, delegate);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == mMsgType;
	}
}
