/*
 * One task row for the list screen; TaskActivity reads these package-private fields directly and
 * maps status through the constants below.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.waiqing.activity.fun.BaseItem;

public class Task extends BaseItem{

	/**
	 * Status codes are compared as strings, so "3" matches but the int 3 would not.
	 */
	static final String Status_All = "0";
	static final String Status_NotSee = "1";
	static final String Status_ToBeCompleted = "2";
	static final String Status_Completed = "3";
	
	private static final long serialVersionUID = 1L;

	int type;
	String status;
	long create_time;
	long end_time;
	String uname;
	String content;
	String finish_num;
	String person_num;
	
	String assign_uname;
	String assign_avatar;
	
	public Task(String id) {
		super(id);
	}
}
