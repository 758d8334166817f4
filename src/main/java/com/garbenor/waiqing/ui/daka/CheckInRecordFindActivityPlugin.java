package com.garbenor.waiqing.ui.daka;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class CheckInRecordFindActivityPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin,
		HttpParamActivityPlugin{
	
	private ActivityFindReceiver mFindReceiver;
	
	public CheckInRecordFindActivityPlugin(TabButtonAdapter tbAdapter) {
		super();
		// The tab is added at construction, before any activity is attached.
		tbAdapter.addItem(R.string.find, R.drawable.tab_btn_screening);
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Each attached activity gets its own find receiver.
		activity.registerPlugin(mFindReceiver = new ActivityFindReceiver());
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		// The choices made on the find screen (人员, 状态) go with the page's request.
		for(FilterItem fi : mFindReceiver.getAllFilterItems()){
			fi.onAddHttpParam(params);
		}
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter ba, TabButtonAdapter.TabButtonInfo tbi) {
		// The tab is matched by its label, the same string added in the constructor. Returning
		// true consumes the click.
		if (tbi.getId().equals(WUtils.getString(R.string.find))) {
			Find2Activity.show(mActivity);
			return true;
		}
		return false;
	}
}
