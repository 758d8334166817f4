package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;

/**
 * A chat with one user.
 */
public class SingleChatActivity extends ChatActivity{

	@Override
	protected int getFromType() {
		return ActivityType.SingleChat;
	}
}
