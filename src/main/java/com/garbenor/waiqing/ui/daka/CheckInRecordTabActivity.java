/*
 * Hosts the today-detail and month-summary check-in pages as two tabs of a view-pager group, in
 * that order.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;

import com.garbenor.compat.WindowCompat;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;

public class CheckInRecordTabActivity extends TitleTabViewPagerActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The sliding helper is created before super.onCreate, and initViewPager runs only after
		// both tabs are added.
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		WindowCompat.setSystemUiVisibility(this);
		
		addTab(R.string.daka_today_detail, CheckInRecordTodayDetailActivity.class);
		addTab(R.string.daka_month_summary, CheckInRecordMonthSummaryActivity.class);
		
		initViewPager();
		
	}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}
}
