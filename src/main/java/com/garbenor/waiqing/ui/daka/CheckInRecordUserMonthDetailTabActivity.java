/*
 * Pages through users, each page showing CheckInRecordUserMonthDetailActivity for that user's
 * month, and updates the title on every page change.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;

import com.garbenor.waiqing.activity.BaseUserSwitchViewPagerActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class CheckInRecordUserMonthDetailTabActivity extends BaseUserSwitchViewPagerActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Class<?> getSubActivityClass(String aUserInfo) {
		return CheckInRecordUserMonthDetailActivity.class;
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// The title combines the selected page's "name" extra with the pager's own "time" extra in
		// year-month form.
		String title = getString(R.string.daka_user_month_detail_title, getIntent(position).getStringExtra("name"),
				DateFormatUtils.format(getIntent().getLongExtra("time", 0), DateFormatUtils.getYM()));
		mTextViewTitle.setText(title);
	}
}
