/*
 * Hosts two tabs, day and month, each an OffDutyStatisticActivity started by an intent whose
 * "type" value selects the mode. onCreate adds both tabs before initViewPager builds the pager.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing_core.R;

public class OffDutyStatisticTabActivity extends TitleTabViewPagerActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTab(R.string.locus_offduty_statistic_day, OffDutyStatisticActivity.TYPE_DAY);
		addTab(R.string.locus_offduty_statistic_month, OffDutyStatisticActivity.TYPE_MONTH);
		
		initViewPager();
	}
	
	public void addTab(int title,int type){
		Intent i = createIntent(type);
		i.putExtra("title", getString(title));
		addTab(title,i);
	}

	public Intent createIntent(int type) {
		Intent i = new Intent(OffDutyStatisticTabActivity.this,OffDutyStatisticActivity.class);
		// Setting the action to the type makes the day and month intents unequal under
		// Intent.filterEquals, which compares actions.
		i.setAction(String.valueOf(type));
		ActivityValueTransfer.addContinueTransValue(i, "type", type);
		return i;
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}
}
