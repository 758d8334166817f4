/*
 * Activity plugin that adds an "add" tab button to the given TabButtonAdapter when it is attached,
 * and launches the fill screen for the activity's current function id when that button is clicked.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class LaunchFillTabButtonActivityPlugin extends ActivityPlugin<BaseActivity> 
						implements TabButtonClickActivityPlugin{

	private TabButtonAdapter mAdapter;
	private int mStringId;
	
	public LaunchFillTabButtonActivityPlugin(TabButtonAdapter adapter) {
		mAdapter = adapter;
	}
	
	/**
	 * Must be called before the plugin is attached, because onAttachActivity reads the id once
	 * when it adds the button.
	 */
	public LaunchFillTabButtonActivityPlugin setAddStringId(int id){
		mStringId = id;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// A zero id means no label was set, so R.string.add is used instead.
		if(mStringId == 0){
			mStringId = R.string.add;
		}
		// The id "add" must match the id tested in onTabButtonClicked, or clicks on this button
		// are never recognised.
		mAdapter.addItem("add", mStringId, R.drawable.tab_btn_plus);
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tbi) {
		if(tbi.getId().equals("add")){
			FunUtils.launchFillActivity(mActivity, WUtils.getFunId(mActivity));
			// Returns true to claim the "add" click and false for any other button id.
			return true;
		}
		return false;
	}

}
