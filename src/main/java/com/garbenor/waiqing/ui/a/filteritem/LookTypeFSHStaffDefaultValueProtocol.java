package com.garbenor.waiqing.ui.a.filteritem;

/**
 * 没有选人时按查看范围提交的人员参数
 */
public interface LookTypeFSHStaffDefaultValueProtocol {
	public String getDefaultValue();
}
