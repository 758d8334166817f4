/*
 * Relative server paths for the task module. Screens use them both as request URLs and as event
 * codes when registering and matching runners.
 */
package com.garbenor.waiqing.ui.task;

public class TaskURLs {

	public static final String TaskList = "/task/list";//列表
	public static final String TaskDetail = "/task/det";//详情
	public static final String TaskSummaryList = "/task/finishlist";//列表
	public static final String TaskSummaryDetail = "/task/finishdet";//详情
	//添加或修改
	public static final String TaskSummaryAddOrModify = "/task/addsummarize";
	public static final String TaskDel = "/task/del";//删除
	public static final String TaskNotify = "/task/notice";//催办
	public static final String TaskSummaryComment = "/task/addsummacomm";//评论
	public static final String TaskSummaryCommentDel = "/task/delsummacomm";//删评论
	public static final String TaskAdd = "/task/add";
	
	public static final String TaskMsgGet = "/task/newreply";
}
