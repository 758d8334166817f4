/*
 * Hosts one work-report list page per user in a swipeable pager, with a filter button in the title
 * bar. Each page's activity class comes from the function configuration for this screen's function
 * id, every page intent carries hastitle=false, and the group title is rebuilt from the current
 * page's user name and the function name whenever a page is selected.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.BaseUserSwitchViewPagerActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

public class WorkReportViewPagerActivityGroup extends BaseUserSwitchViewPagerActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.nav2_btn_filter);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
	}

	@Override
	public Class<?> getSubActivityClass(String uid) {
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getListActivityClass();
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		updateTitle();
	}
	
	@Override
	public String getTipItemId() {
		// The suffix keeps this screen's tip id apart from the base class's id.
		return super.getTipItemId() + "group";
	}
	
	@Override
	public int getSwitchUserTipLayout() {
		return R.layout.workreport_group_detail_guide_view;
	}
	
	protected void updateTitle(){
		int currentPos = getCurrentPos();
		mTextViewTitle.setText(
				WUtils.getString(R.string.work_report_format_all_title, getUserName(getIntent(currentPos)),
						FunUtils.getFunName(this)));
	}
	
	/**
	 * Falls back from the base lookup to the transferred input value "uname", then to this
	 * activity's own "uname" extra; the result can still be empty.
	 */
	@Override
	public String getUserName(Intent i) {
		String name = super.getUserName(i);
		if(TextUtils.isEmpty(name)){
			name = ActivityValueTransfer.getInputHttpValue(this, "uname");
			if(TextUtils.isEmpty(name)){
				name = getIntent().getStringExtra("uname");
			}
		}
		return name;
	}
	
	@Override
	protected void onInitTabIntent(String id, Intent intent) {
		super.onInitTabIntent(id, intent);
		intent.putExtra("hastitle", false);
	}
}
