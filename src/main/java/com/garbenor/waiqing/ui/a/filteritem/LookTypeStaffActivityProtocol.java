package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

/**
 * The user chooser of the look range (null: no choosing)
 */
public interface LookTypeStaffActivityProtocol {
	public Class<?> getStaffActivity();
	
	public Bundle getStaffActivityBundle();
}
