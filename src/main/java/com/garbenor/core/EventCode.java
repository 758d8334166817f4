package com.garbenor.core;

/**
 * Int event codes; each takes the next value of CODE_INC when the class loads.
 */
public class EventCode {

	protected static int CODE_INC = 0;

	public static final int AppBackground = ++CODE_INC;
	public static final int AppForceground = ++CODE_INC;
	public static final int LoginActivityLaunched = ++CODE_INC;
	public static final int UnreadMessageCountChanged = ++CODE_INC;

	public static final int HTTP_Download = ++CODE_INC;
	public static final int HTTP_PostFile = ++CODE_INC;
	public static final int HTTP_GetChatRecord = ++CODE_INC;

	public static final int IM_ReceiveMessage = ++CODE_INC;
	public static final int IM_MessageNotice = ++CODE_INC;
	public static final int HandleRecentChat = ++CODE_INC;

	public static final int DB_SaveMessage = ++CODE_INC;
	public static final int DB_SaveAllMessage = ++CODE_INC;
	public static final int DB_DeleteMessage = ++CODE_INC;

	public static synchronized int generateEventCode() {
		return ++CODE_INC;
	}
}
