/*
 * Monthly list tab whose saved view type is kept under a key made from the local user plus a fixed
 * suffix.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.ui.workreport.WorkReportMainListTabActivity;

public class MonthlyListTabActivity extends WorkReportMainListTabActivity{

	@Override
	protected String getSaveConfigKey() {
		return IMKernel.getLocalUser()+"-month_look_view_type";
	}
	
}
