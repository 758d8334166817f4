/*
 * Daily-report tab list that keeps its view-type setting per local user.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.ui.workreport.WorkReportMainListTabActivity;

public class DailyListTabActivity extends WorkReportMainListTabActivity {
	
	@Override
	protected String getSaveConfigKey() {
		// The key is the local user's value joined to a fixed suffix.
		return IMKernel.getLocalUser() + "-" + "daily_look_view_type";
	}
}
