/*
 * Weekly list tab whose saved view type is kept under a key made from the local user plus a fixed
 * suffix.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.ui.workreport.WorkReportMainListTabActivity;

public class WeeklyListTabActivity extends WorkReportMainListTabActivity{

	@Override
	protected String getSaveConfigKey() {
		return IMKernel.getLocalUser()+"-weekly_look_view_type";
	}
	
}
