package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.WQApplication;

/**
 * The view_type of /index/auth: how much of a function's records the user may see. 1 the whole
 * company, 2 the user's and the subordinates', 3 only the user's own.
 */
public class ViewTypeUtils {
	
	public static final int ViewType_All = 1;
	public static final int ViewType_Sub = 2;
	public static final int ViewType_Me = 3;
	
	public static int getMyViewType(){
		return ViewType_Me;
	}
	
	public static int getSubViewType(){
		return ViewType_Sub;
	}
	
	public static boolean isAll(int viewType){
		return viewType == ViewType_All;
	}
	
	public static boolean isSub(int viewType){
		return viewType == ViewType_Sub;
	}
	
	public static boolean isMe(int viewType){
		return viewType == ViewType_Me;
	}
	
	public static boolean needAllLookType(int viewType){
		return isAll(viewType);
	}
	
	/**
	 * A choice of the subordinates' records: for a leader.
	 */
	public static boolean needSubLookType(int viewType){
		return isSub(viewType) || (isAll(viewType) && WQApplication.isLeader());
	}
}
