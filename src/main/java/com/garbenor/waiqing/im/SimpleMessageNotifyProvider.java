package com.garbenor.waiqing.im;

import com.garbenor.im.IMConfigManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;

/**
 * Notifies while the switch of its push key is on.
 */
public class SimpleMessageNotifyProvider implements XMessageRecentChatProvider.MessageNotifyProvider{
	
	private final String mPushKey;
	
	public SimpleMessageNotifyProvider(String pushKey){
		mPushKey = pushKey;
	}

	@Override
	public boolean isNotify(XMessage message) {
		return IMConfigManager.getInstance().isNotify(mPushKey, true);
	}
}
