package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

/**
 * About: the app's name and version.
 */
public class SettingAboutActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_about;
		ba.mAddBackButton = true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, 
				new String[]{getString(R.string.app_name) + " " + SystemUtils.getVersionName(this)});
	}
}
