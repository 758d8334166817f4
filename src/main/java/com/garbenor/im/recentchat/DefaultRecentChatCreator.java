package com.garbenor.im.recentchat;

/**
 * Makes the row of a constant id that is shown even before its first message.
 */
public interface DefaultRecentChatCreator {
	public RecentChat createDefaultRecentChat(String id);
}
