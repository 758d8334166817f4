/*
 * Hosts one tab per template, each showing the people who have not submitted for the time range in
 * the intent. The title is built from the function id and start time, and the right title button
 * asks the current tab's list activity to remind everyone it lists.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WorkReportUnSubmitTabActivity extends WorkReportListTabActivity{

	private String mTime_start;
	private String mTime_end;
	
	private List<WorkReportUnSubmitListActivity.UnSubmit> mUnSubmitList = new ArrayList<WorkReportUnSubmitListActivity.UnSubmit>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The times are read before super.onCreate so they are already set if base setup reaches
		// onInitAttribute, whose title reads mTime_start.
		mTime_start = getIntent().getStringExtra("time_start");
		mTime_end  = getIntent().getStringExtra("time_end");
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.all_remind);
	}
	
	@Override
	protected void onInitAttribute(com.garbenor.core.BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getTitleWithFunId();
		ba.mHasTitle = true;
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The cast holds because every tab added in addTabWithList hosts
		// WorkReportUnSubmitListActivity.
		WorkReportUnSubmitListActivity childActivity = (WorkReportUnSubmitListActivity) getCurrentActivity();
		mUnSubmitList = childActivity.getUnSubmitList();
		// With nobody listed, a dialog is shown and no reminder is sent.
		if(mUnSubmitList.size() == 0){
			childActivity.showYesNoDialog(R.string.ok,0,WUtils.getString(R.string.no_submit_user_msg),null);
			return;
		}
		// Report type and time come from the first row only and are used for the whole list.
		String reportType = mUnSubmitList.get(0).report_type;
		// Read from the extra set per tab in addTabWithList.
		String templateId = childActivity.getIntent().getStringExtra("templateId");
		long time = Long.valueOf(mUnSubmitList.get(0).value);
		try {
			childActivity.getNotifyPlugin().handleClickAll("all", WUtils.getString(R.string.all),reportType,templateId,time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void addTabWithList(List<IdAndName> list) {
		super.addTabWithList(list);
		// An empty template list hides the tab content and shows the no-result view instead.
		if (list.size() == 0) {
			getBaseScreen().showNoResultView();
			getTabLayout().getContentView().setVisibility(View.GONE);
		} else {
			getBaseScreen().hideNoResultView();
			int currentTabIndex = 0;
			if(list.size() != 0){
				for (int i = 0; i < list.size();i++) {
					IdAndName subTabItem = list.get(i);
					// The tab whose id matches mTemplateId opens first; with no match the first
					// tab opens.
					if(subTabItem.getId().equals(mTemplateId)){
						currentTabIndex = i;
					}
					Intent intent = new Intent(this,WorkReportUnSubmitListActivity.class);
					
					intent.putExtra("templateId", subTabItem.getId());
					ActivityValueTransfer.addContinueTransValue(intent, "templateId", subTabItem.getId());
					intent.putExtra("time_start", mTime_start);
					intent.putExtra("time_end", mTime_end);
					addTab(subTabItem.getName(), intent);
				}
			}
			initViewPager(currentTabIndex);
		}
	}
	
	/**
	 * Function "35" formats the start as month and day, "36" as a week, "37" as a month; each adds
	 * the no-submit suffix. Any other function gives an empty title, and "35" and "37" need a
	 * numeric start.
	 */
	private String getTitleWithFunId(){
		String funId = WUtils.getFunId(this);
		String title = "";
		if("35".equals(funId)){
			title = DateFormatUtils.formatMd(Long.valueOf(mTime_start))+getString(R.string.no_submit);
		}else if("36".equals(funId)){
			title = WorkReportUtils.getWeekTimeFormatOnlyWeek(mTime_start)+getString(R.string.no_submit);
		}else if("37".equals(funId)){
			title = DateFormatUtils.format(Long.valueOf(mTime_start),DateFormatUtils.getDateFormat(getString(R.string.only_month)))+getString(R.string.no_submit);
		}
		return title;
	}
}
