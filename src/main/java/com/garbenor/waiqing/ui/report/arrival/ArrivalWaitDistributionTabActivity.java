/*
 * Hosts the distribution map as a child activity inside an activity group, started only after
 * authorization succeeds. The child view fills an empty FrameLayout.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.waiqing.activity.XActivityGroup;

public class ArrivalWaitDistributionTabActivity extends XActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		setContentView(frameLayout);
		requestGetAuth();
	}
	
    @Override
    protected void onGetAuthSuccess(int ptrType) {
    	super.onGetAuthSuccess(ptrType);
    	Intent intentTab = new Intent(this,ArrivalWaitDistributionActivity.class);
        // Passes on the extras, including parent_fun_id, which the map screen reads to choose
        // data_type.
        intentTab.putExtras(getIntent());
        View v = startChildActivity(ArrivalWaitDistributionActivity.class.getName(), intentTab);
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
