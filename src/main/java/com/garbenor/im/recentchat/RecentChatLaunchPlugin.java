package com.garbenor.im.recentchat;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

/**
 * Opens a recent chat that isn't a chat (notices ...); true when it handled the row.
 */
public interface RecentChatLaunchPlugin extends AppBaseListener{
	public boolean onLaunchRecentChat(BaseActivity activity,RecentChat recentChat);
}
