/*
 * Hosts one tab per template for a single user's reports, each tab opening the list activity
 * configured for the current function, limited to that user's uid and with its add button hidden.
 * The title joins the user's name with the function name.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class WorkReportUserAllTabActivity extends WorkReportListTabActivity{
	
	private String mUname;
	private String mUid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The name is read before super.onCreate because onInitAttribute builds the title from it.
		mUname = getIntent().getStringExtra("uname");
		super.onCreate(savedInstanceState);
		mUid = getIntent().getStringExtra("uid");
		addImageButtonInTitleRight(R.drawable.nav2_btn_filter);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = mUname+"的"+FunUtils.getFunName(this);
		// The title flag is overridden only when the caller passes the extra; otherwise the base
		// setting stays.
		if(getIntent().hasExtra("hastitle")){
			ba.mHasTitle = getIntent().getBooleanExtra("hastitle", true);
		}
	}
	
	@Override
	protected void addTabWithList(List<IdAndName> list) {
		super.addTabWithList(list);
		if (list.size() == 0) {
			getBaseScreen().showNoResultView();
			getTabLayout().getContentView().setVisibility(View.GONE);
		} else {
			getBaseScreen().hideNoResultView();
			if(list.size() != 0){
				for (IdAndName subTabItem : list) {
					// The class depends only on the function id, so every tab opens the same list
					// activity with a different template.
					Class<?> listClass = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getListActivityClass();
					Intent intent = new Intent(this,listClass);
					Bundle bundle = new Bundle();
					bundle.putString("uid", mUid);
					bundle.putBoolean("hide_add_btn", true);
					intent.putExtras(bundle);
					intent.putExtra("templateId", subTabItem.getId());
					ActivityValueTransfer.addContinueTransValue(intent, "templateId", subTabItem.getId());
					addTab(subTabItem.getName(), intent);
				}
			}
			
			// Unlike the unsubmitted tabs, no starting tab is chosen here.
			initViewPager();
		}
	}
}
