/*
 * Hosts the address-book tabs in a view pager under a title tab bar. updateFunctionUI, called from
 * onCreate, first adds the internal address-book tab. It then adds one tab for each
 * AddressBookTabPlugin manager that returns a TabPlugin, and only after that builds the pager.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing_core.R;

public class WQAddressBooksActivity extends TitleTabViewPagerActivityGroup{

	@Override
	public boolean isDirectLoad() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		updateFunctionUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_viewpager_titletab;
	}
	
	@Override
	public int getSingleTabTextColorResId() {
		return R.color.title_color;
	}
	
	@SuppressWarnings("rawtypes")
	protected void updateFunctionUI(){
		addTab(R.string.internal_addressbooks,InternalAddressBooksActivity.class);
		
		// A plugin that returns null contributes no tab; a bundle, when set, becomes the extras of
		// the tab's intent.
		for(AddressBookTabPlugin plugin : XApplication.getManagers(AddressBookTabPlugin.class)){
			TabPlugin tab = plugin.onCreateAddressBookTabPlugin(this);
			if(tab != null){
				Intent intent = new Intent(this, tab.mClass);
				if(tab.mBundle != null){
					intent.putExtras(tab.mBundle);
				}
				addTab(tab.mName, intent);
			}
		}
		
		// initViewPager has to run after every addTab call; with a single page the pager is moved
		// to the first page.
		initViewPager();
		if(getPageCount() == 1){
			mViewPager.setCurrentItem(0);
		}
	}

}
