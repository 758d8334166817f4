package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

/**
 * 查看范围指定的选人界面（null时不能选人）
 */
public interface LookTypeStaffActivityProtocol {
	public Class<?> getStaffActivity();
	
	public Bundle getStaffActivityBundle();
}
