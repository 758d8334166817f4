/*
 * Adds a find tab button to the adapter at construction and registers an ActivityFindReceiver on
 * the host activity once attached. It opens Find2Activity when that tab is clicked.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

public class CheckInRecordFindActivityPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin{
	
	public CheckInRecordFindActivityPlugin(TabButtonAdapter tbAdapter) {
		super();
		tbAdapter.addItem(R.string.find, R.drawable.tab_btn_screening);
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerPlugin(new ActivityFindReceiver());
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter ba, TabButtonAdapter.TabButtonInfo tbi) {
		// Tabs are matched by comparing their id with the localized find string. Returning true
		// marks the click as handled, and any other tab returns false.
		if (tbi.getId().equals(WUtils.getString(R.string.find))) {
			Find2Activity.show(mActivity);
			return true;
		}
		return false;
	}
}
