package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.update.UpdateManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

/**
 * About: the app's name and version; the version row checks for an update.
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
	
	/**
	 * Tapping the version asks the server for a newer one (the answer shows as a dialog or a toast).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		UpdateManager.getInstance().requestCheckUpdate();
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return new ArrayAdapter<String>(this, R.layout.main_more_item, R.id.tvName, 
				new String[]{getString(R.string.app_name) + " " + SystemUtils.getVersionName(this)});
	}
}
