package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;

/**
 * A chat in a group (extra "type": 2 a group chat, 3 a discussion).
 */
public class GroupChatActivity extends ChatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// renamed from its settings (EditGroupNameActivity): the title and the name its messages carry follow
		registerActivityEventHandlerEx(RosterServicePlugin.IM_ChangeGroupChatName, new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				if(event.isSuccess() && mId.equals(event.getParamAtIndex(0))){
					mName = (String) event.getParamAtIndex(1);
					setTitle(mName);
				}
			}
		});
	}

	@Override
	protected int getFromType() {
		return getIntent().getIntExtra("type", ActivityType.GroupChat);
	}
}
