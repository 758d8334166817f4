package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;

/**
 * A chat in a group (extra "type": 2 a group chat, 3 a discussion).
 */
public class GroupChatActivity extends ChatActivity{

	@Override
	protected int getFromType() {
		return getIntent().getIntExtra("type", ActivityType.GroupChat);
	}
}
