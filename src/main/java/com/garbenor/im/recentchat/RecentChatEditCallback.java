package com.garbenor.im.recentchat;

public interface RecentChatEditCallback {
	/**
	 * Changes the chat; true stores the change.
	 */
	public boolean onEditRecentChat(RecentChat recentChat);
}
