/*
 * Tab group for shop inspection. Its plan tab hosts ShopInspectionPlanActivity, labelled from two
 * joined strings, and after the base record tabs it adds a ShopInspectionRecordActivity tab. The
 * title's right view is hidden once base setup has created it.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;
import android.view.View;

import com.garbenor.waiqing.ui.a.plan.PlanViewPagerActivityConfiguration;
import com.garbenor.waiqing.ui.a.plan.PlanViewPagerActivityGroup;
import com.garbenor.waiqing.ui.common_module.R;

public class ShopInspectionTabActivity extends PlanViewPagerActivityGroup{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mViewTitleRight.setVisibility(View.GONE);
	}
	    
	@Override
	public PlanViewPagerActivityConfiguration onCreatePlanViewPagerActivityConfiguration() {
		return new PlanViewPagerActivityConfiguration(false)
		.setPlanActivityClass(ShopInspectionPlanActivity.class)
		.setPlanActivityTabText(getString(R.string.shopinspection)+getString(R.string.plan));
	}

	@Override
	public void onAddRecordActivityTab() {
		super.onAddRecordActivityTab();
		addTab(R.string.shopinspection_record,ShopInspectionRecordActivity.class);
	}
	
}
