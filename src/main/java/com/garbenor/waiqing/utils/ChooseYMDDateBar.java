package com.garbenor.waiqing.utils;

import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

/**
 * Day bar: one tab chooses the day; the day goes into the requests under the http key.
 */
public class ChooseYMDDateBar extends ChooseYMDateBar{
	
	public ChooseYMDDateBar(){
		mHttpKey = "day";
		mIsStringHttpValue = false;
	}
	
	public ChooseYMDDateBar(String httpKey){
		mHttpKey = httpKey;
		mIsStringHttpValue = false;
	}
	
	@Override
	protected void onAddTabItem(TabButtonAdapter tabAdapter) {
		tabAdapter.addItem(R.string.choose_time, R.drawable.tab_btn_history);
	}
	
	@Override
	protected void checkMaxTime() {
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo info) {
		if(info.getId().equals(mActivity.getString(R.string.choose_time))){
			showDatePicker();
			return true;
		}
		return false;
	}
}
