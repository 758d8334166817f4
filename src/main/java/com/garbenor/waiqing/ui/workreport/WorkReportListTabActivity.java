/*
 * Tab pager that builds one tab per work-report template. onCreate registers a runner for the
 * template-list request, and onPostCreate sends it with the type id derived from the function id.
 * On success, onEventRunEnd stores the list and hands it to addTabWithList, which does nothing
 * here and is meant to be overridden. Selecting a tab copies that page's template id into the
 * intent and the transfer values, then removes the other pages.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.tab.TabViewPagerActivity;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkReportListTabActivity extends TabViewPagerActivity
		implements EventManager.OnEventListener{

	List<IdAndName> mList = new ArrayList<IdAndName>();
	
	AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	protected String mTemplateId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the id is already set while the base class creates the
		// screen.
		mTemplateId = WUtils.getTemplateId(this);
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(URLUtils.GetTempletList, new SimpleGetListRunner(URLUtils.GetTempletList,IdAndName.class));
		getBaseScreen().setNoResultTextId(R.string.no_templet_tip);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		requestTempletList();
	}
	
	public void requestTempletList(){
		// A one-shot listener fires once per request; onDestroy removes it in case the request is
		// still pending.
		mEventManager.addEventListenerOnce(URLUtils.GetTempletList, this);
		mEventManager.pushEvent(URLUtils.GetTempletList
				,new HttpMapValueBuilder()
				.put("type_id", WorkReportUtils.getTempletId(getFunctionId()))
				.build());
	}
	
	@Override
	protected void onDestroy() {
		mEventManager.removeEventListener(URLUtils.GetTempletList, this);
		super.onDestroy();
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.isEventCode(URLUtils.GetTempletList)){
			if(evt.isSuccess()){
				// A failed request keeps the previous list and adds no tabs.
				mList = evt.findReturnParam(List.class);
				addTabWithList(mList);
			}
		}
	}
	
	protected void addTabWithList(List<IdAndName> list){}
	
	@Override
	public void onTabSelected(int position) {
		super.onTabSelected(position);
		// The template id comes from the page now shown, so later screens continue with the
		// selected template.
		String templateId = WUtils.getTemplateId(getCurrentActivity());
		Intent it = getIntent();
		it.putExtra("templateId", templateId);
		ActivityValueTransfer.addContinueTransValue(it, "templateId", templateId);
		removeAllActivityExcludeCurrentPage();
	}
	
	@Override
	protected void initViewPager() {
		super.initViewPager();
		// The tab bar is hidden when there is at most one tab.
		getTabLayout().getContentView().setVisibility(getTabCount() > 1 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean isDestroyItem() {
		return true;
	}
}
