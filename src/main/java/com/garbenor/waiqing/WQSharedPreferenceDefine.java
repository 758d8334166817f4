/*
 * Adds app-level shared preference key names; the string values are what is stored, so changing a
 * value leaves data saved under the old key unreachable.
 */
package com.garbenor.waiqing;

import com.garbenor.core.SharedPreferenceDefine;

public class WQSharedPreferenceDefine extends SharedPreferenceDefine {
	
	public static final String KEY_CompanyName = "com_name";
	public static final String KEY_IsLeader = "isleader";
	public static final String KEY_BuyFunIds = "buyfunids";
	public static final String KEY_LocAuth = "locauth";
	public static final String KEY_PrivateUrl = "private_url";
	public static final String KEY_OpenWd = "open_wd";
	public static final String KEY_Privacy_Policy = "privacy_policy";
	public static final String KEY_ServerType = "servertype";
	public static final String KEY_HomeName = "home_name";
	public static final String KEY_ShowManage = "show_manage";
	public static final String KEY_Install = "install";
	public static final String KEY_ExpType = "exp_type";
}
