package com.garbenor.waiqing.ui.farmerpig;

public class FarmerpigURL {
	
	public static final String List = "/farmerpig/pig/list";
	public static final String Detail = "/farmerpig/pig/detail";
	public static final String SetExcellent = "/farmerpig/pig/setExcellent";
	public static final String CancelExcellent = "/farmerpig/pig/cancelExcellent";

	//评论
	public static final String CommentAdd = "/farmerpig/pigComm/addcomm";
	public static final String CommentDel = "/farmerpig/pigComm/delcomm";
	public static final String CommentList = "/farmerpig/pigComm/commlist";
	public static final String CommentMessageList = "/farmerpig/pigComm/msgcomm";
	//add farmerpig send info
	public static final String Add = "/farmerpig/pig/add";
}
