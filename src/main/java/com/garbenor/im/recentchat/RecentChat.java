package com.garbenor.im.recentchat;

import com.garbenor.core.IDObject;

/**
 * One row of the recent chats: the other side (user, group or a constant id such as a notice
 * list), its name, the last content and time, the unread count, the chat's activity type (1
 * single, 2 group, 3 discussion, 0 other) and an extra object of the app.
 */
public class RecentChat extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	private String	mName;
	private String	mContent;
	private long	mTime;
	private int		mActivityType;
	private int		mUnreadCount;
	private Object	mExtraObj;
	
	public RecentChat(String id){
		super(id);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public int getActivityType() {
		return mActivityType;
	}

	public void setActivityType(int activityType) {
		mActivityType = activityType;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	public Object getExtraObj() {
		return mExtraObj;
	}

	public void setExtraObj(Object extraObj) {
		mExtraObj = extraObj;
	}
}
