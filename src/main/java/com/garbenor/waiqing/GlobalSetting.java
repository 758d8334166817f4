/*
 * Process-wide feature switches kept as mutable public statics; their defaults are set here, and
 * this class does not persist them.
 */
package com.garbenor.waiqing;

public class GlobalSetting {
	/**是否检查安全软件*/
	public static boolean CheckSecuritySoftware = true;
	/**显示调度员列表*/
	public static boolean HasDirectLeaderList = true;
	/**多级部门树的标识*/
	public static String MultiLevelDeptKey = "dept_id";
	/**统一考勤地址*/
	public static boolean UnifedFence = false;
	
	public static boolean UseIM_Chat = true;
}
