/*
 * Builds one tab per work-report template, each hosting WorkReportStatisticActivity2 with the
 * function id and that template's id, and selects the tab matching mTemplateId. An empty template
 * list shows the no-result view and hides the tab content. The pager keeps its pages alive, and
 * switching tabs copies the current page's template id back into this activity's intent and the
 * continue-transfer values.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class WorkReportStatisticTabActivity2 extends WorkReportListTabActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// The title comes from the function id, the same source WorkReportStatisticActivity2 uses
		// for its empty-result text.
		attribute.mTitleText = WorkReportUtils.getStatisticTitle(getFunctionId());
		attribute.mHasTitle = true;
	}
	
	@Override
	protected void addTabWithList(List<IdAndName> list) {
		super.addTabWithList(list);
		
		if(list.size() == 0){
			getBaseScreen().showNoResultView();
			getTabLayout().getContentView().setVisibility(View.GONE);
		}else{
			getBaseScreen().hideNoResultView();
			String funid = getFunctionId();
			int selectTab = 0;
			if(list.size() != 0){
				for(int i=0;i<list.size();i++){
					IdAndName iAndN = list.get(i);
					// If several ids match, the last one wins. With no match, the first tab is
					// selected.
					if(iAndN.getId().equals(mTemplateId)){
						selectTab = i;
					}
					Intent intent = new Intent(this, WorkReportStatisticActivity2.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.putExtra("fun_id", funid);
					intent.putExtra("templateId", iAndN.getId());
					
					addTab(iAndN.getName(), intent);
				}
			}
			
			// Called once after all tabs are added, so the selected index refers to a tab that
			// exists.
			initViewPager(selectTab);
		}
	}
	
	@Override
	protected void initViewPager() {
		super.initViewPager();
		
		// A limit of 100 pages on each side, together with isDestroyItem returning false, keeps
		// every template's table loaded while switching tabs.
		mViewPager.setOffscreenPageLimit(100);
	}

	@Override
	public boolean isDestroyItem() {
		return false;
	}
	
	@Override
	public void onTabSelected(int index) {
		mViewPager.setCurrentItem(index);
		// The id is read from the page now shown, so later screens continue with the template the
		// user is viewing.
		String templetId = WUtils.getTemplateId(getCurrentActivity());
		Intent intent = getIntent();
		intent.putExtra("templateId", templetId);
		ActivityValueTransfer.addContinueTransValue(intent, "templateId", templetId);
	}
}
