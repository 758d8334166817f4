package com.garbenor.waiqing.ui.a.filteritem;

/**
 * The staff params sent for the look range when no one is chosen
 */
public interface LookTypeFSHStaffDefaultValueProtocol {
	public String getDefaultValue();
}
