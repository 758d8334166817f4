package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.IdAndName;

import java.util.List;

/**
 * One tab per template, each hosting the statistics table WorkReportStatisticActivity with that
 * template's id.
 */
public class WorkReportStatisticTabActivity extends WorkReportListTabActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = WorkReportUtils.getStatisticTitle(getFunctionId());
		attribute.mHasTitle = true;
	}

	@Override
	protected void addTabWithList(List<IdAndName> list) {
		super.addTabWithList(list);
		// With no templates, the tab content is hidden and the no-result view is shown.
		if(list.size() == 0){
			getBaseScreen().showNoResultView();
			getTabLayout().getContentView().setVisibility(View.GONE);
			return;
		}
		getBaseScreen().hideNoResultView();
		String funid = getFunctionId();
		int selectTab = 0;
		for(int i = 0;i < list.size();i++){
			IdAndName iAndN = list.get(i);
			if(iAndN.getId().equals(mTemplateId)){
				selectTab = i;
			}
			Intent intent = new Intent(this, WorkReportStatisticActivity.class);
			intent.putExtra("fun_id", funid);
			intent.putExtra("templateId", iAndN.getId());
			addTab(iAndN.getName(), intent);
		}
		initViewPager(selectTab);
	}
}
