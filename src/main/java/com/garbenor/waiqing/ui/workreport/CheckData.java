/*
 * Serializable switch telling whether data is checked, with a message for when checking is off.
 */
package com.garbenor.waiqing.ui.workreport;

import java.io.Serializable;

class CheckData implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	
	public boolean is_check_data;// 是否检测数据 
	public String msg;// 关闭检测数据提示信息

}
