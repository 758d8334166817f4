/*
 * Reuses the left provider's card for messages the current user sent, so its isFromSelf checks
 * pick the non-"_l" backgrounds.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.im.XMessage;

public class ClientManageViewRightProvider extends ClientManageViewLeftProvider {
	public ClientManageViewRightProvider(int msgType) {
		super(msgType);
	}

	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.isFromSelf() && msg.getType() == mMsgType;
	}

}
