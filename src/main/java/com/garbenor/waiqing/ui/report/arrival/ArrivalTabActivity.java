/*
 * Tab container for arrival reports. Tabs are added only after the report settings arrive: the
 * waiting tab when setting "3" is on, and the record tab always. A filter button in the title
 * opens the find screen with the current tab's class. Every tab intent gets this screen's fun_id.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportSetting;
import com.garbenor.waiqing.ui.report.ReportTabActivity;
import com.garbenor.waiqing.utils.WUtils;

public class ArrivalTabActivity extends ReportTabActivity{
	
	View mViewTitleFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate; keep this order.
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		// Clicks reach onClick below, which forwards them to onTitleRightButtonClicked.
		mViewTitleFilter = WUtils.addImageButtonInRight(getBaseScreen(), R.drawable.nav2_btn_filter, mTabTitle);
		mViewTitleFilter.setOnClickListener(this);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		Bundle bundle = new Bundle();
		Activity activity = getCurrentActivity();
		// The current tab's class goes under "class" only when a tab activity exists.
		if(activity != null)
			bundle.putSerializable("class", activity.getClass());
		showFindActivity(bundle);
	}
	
	@Override
	protected void onGetSettingSuccess(Event event) {
		super.onGetSettingSuccess(event);
		
		//到货待确认
		if(ReportSetting.isSettingOn(this, "3")){
			addTab(R.string.report_arrival_wait, ArrivalWaitActivity.class);
		}
		//到货确认
		addTab(R.string.report_arrival_record, ArrivalActivity.class);
		
		initViewPager();
		
		// With only the record tab present, its sole title is set bold and black.
		if(getPageCount() == 1) {
			TextView tvTabTitle = (TextView)getTitleTabView(0).findViewById(R.id.tv);
			tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			SystemUtils.setTextColorResId(tvTabTitle, R.color.normal_black);
		}
	}

	
	@Override
	public void onClick(View v) {
		// Compared by identity with the filter button; every other view goes to the superclass.
		if(mViewTitleFilter == v) {
			onTitleRightButtonClicked(v);
		} else
			super.onClick(v);
	}
	
	@Override
	protected void onInitTabIntent(String tag, Intent intent) {
		super.onInitTabIntent(tag, intent);
		addPublicExtras(intent);
	}
	
	protected void addPublicExtras(Intent intent){
		intent.putExtra("fun_id", getFunctionId());
	}
}
