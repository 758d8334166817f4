/*
 * Sets up the arrival report screen as a tab activity, with the tabs decided by a setting. Once
 * the report setting loads, a pending-arrival tab is added only when setting "3" is on, then the
 * arrival record tab is always added. The indicator line splits the screen width evenly across the
 * tabs. The title tab strip is shown only when there is more than one tab.
 */
package com.garbenor.waiqing.ui.shopinspection.reportdetail;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator2;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportSetting;
import com.garbenor.waiqing.ui.report.ReportTabActivity;
import com.garbenor.waiqing.ui.report.arrival.ArrivalActivity;
import com.garbenor.waiqing.ui.report.arrival.ArrivalWaitActivity;

public class ReportArrivalTabActivity extends ReportTabActivity{
	
	int arrival_view_type;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setUseDefaultLayout();
		setTabIndicatorAnimator(new TabLineIndicatorAnimator2(mTabWidget, mImageViewIndicator, new TabLineIndicatorAnimator2.LineProvider() {
			
			@Override
			public int getLineWidth(int position) {
				// Each tab gets an equal share of the screen, so a 1080-pixel-wide screen with two
				// tabs gives a 540-pixel line.
				return XApplication.getScreenWidth()/getCount();
			}
		}));
	}

	@Override
	protected void onGetSettingSuccess(Event event) {
		super.onGetSettingSuccess(event);
		// Tab order follows add order, so when the pending tab is present it comes before the
		// record tab.
		if (ReportSetting.isSettingOn(this, "3")) {
			addTab(R.string.report_arrival_wait, ArrivalWaitActivity.class);
		}
		addTab(R.string.report_arrival_record, ArrivalActivity.class);
		// The pager is built only after every tab has been added.
		initViewPager();
	}
	
	public int getCount() {
		return mIntents.size();
	}
	
	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		if (getCount() > 1) {
			showTitleTab();
		} else {
			hideTitleTab();
		}
	}
	
	@Override
	public void setViewType(int viewType) {
		this.arrival_view_type = viewType;
		ActivityValueTransfer.addContinueTransValue(this,
				"arrival_view_type", this.arrival_view_type);
	}
	
	@Override
	public int getViewType() {
		return arrival_view_type;
	}

	@Override
	protected void onInitTabIntent(String tabText, Intent intent) {
		super.onInitTabIntent(tabText, intent);
		// Marks every tab intent with origin 2 so that it carries on to the activities the tabs
		// open.
		ActivityValueTransfer.addContinueTransValue(intent, "from", 2);
	}

}
