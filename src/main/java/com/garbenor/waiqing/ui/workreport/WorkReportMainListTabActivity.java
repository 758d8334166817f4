/*
 * Shows one tab per report template, each tab hosting a daily, weekly or monthly report activity
 * in either a group view or a time view. The chosen view is loaded from shared preferences before
 * the base screen is built. After that, the visibility of the filter button in the title bar is
 * the live record of the view. Pressing the toggle button clears every tab, flips and saves the
 * view, and rebuilds the tabs from mList, so each tab picks the activity class that matches the
 * new view.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.workreport.daily.DailyActivity;
import com.garbenor.waiqing.ui.workreport.daily.GroupDailyActivity;
import com.garbenor.waiqing.ui.workreport.monthly.GroupMonthlyActivity;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlyActivity;
import com.garbenor.waiqing.ui.workreport.weekly.GroupWeeklyActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class WorkReportMainListTabActivity extends WorkReportListTabActivity{
    public static final String TEMPLATE_NAME = "template_name";

	/**
	 * View mode read from preferences in onCreate. isGroupView relies on it only until the title
	 * buttons exist, and addTitleRightView uses it to set their first state.
	 */
	private boolean initIsGroupViewType;
	private ImageView mIvChangeView;
	private ImageView mIvSearchView;
	/**
	 * Preference key for the group/time choice. It is read in onCreate and written by
	 * setUpGroupTitleRightView and setUpTimeTitleRightView, and subclasses override it so each
	 * list keeps its own choice.
	 */
	protected String getSaveConfigKey(){
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate because the title buttons are created only afterwards by
		// addTitleRightView, so until then isGroupView can answer only from this value.
		initIsGroupViewType = WQSharedPreferenceDefine.getBooleanValue(getSaveConfigKey(), false);
		
		super.onCreate(savedInstanceState);
		
		addTitleRightView();
	}
	
	@Override
	protected void onInitAttribute(com.garbenor.core.BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = FunUtils.getFunName(this);
		baseAttribute.mHasTitle = true;
	}
	@Override
	protected void addTabWithList(List<IdAndName> list) {
		super.addTabWithList(list);
		
		// With no templates, the no-result view is shown, the tab content is hidden and
		// initViewPager is skipped.
		if(list == null || list.size() < 1){
			getBaseScreen().showNoResultView();
			getTabLayout().getContentView().setVisibility(View.GONE);
		}else{
			getBaseScreen().hideNoResultView();
            String functionId = getFunctionId();
            // "35" is daily and "36" is weekly. Every other function id takes the monthly branch.
            // Each tab passes its template id and name on.
            if("35".equals(functionId)){//daily
                if (list.size() != 0) {
                    for (IdAndName idAndName : list) {
                        // The class follows the current view for each tab. For example, group view
                        // with function "35" opens GroupDailyActivity, while time view opens
                        // DailyActivity.
                        Class claz = isGroupView() ? GroupDailyActivity.class : DailyActivity.class;
                        Intent intent = new Intent(this, claz);
                        intent.putExtras(WorkReportUtils.buildNewAddBundle());
                        intent.putExtra("templateId", idAndName.getId());

                        ActivityValueTransfer.addContinueTransValue(intent, "templateId", idAndName.getId());
                        ActivityValueTransfer.addContinueTransValue(intent, TEMPLATE_NAME, idAndName.getName());

                        addTab(idAndName.getName(), intent);
                    }
                }
            }else if("36".equals(functionId)){//weekly
                if (list.size() != 0) {
                    for (IdAndName idAndName : list) {
                        Class claz = isGroupView() ? GroupWeeklyActivity.class : WeeklyActivity.class;
                        Intent intent = new Intent(this, claz);
                        intent.putExtras(WorkReportUtils.buildNewAddBundle());
                        intent.putExtra("templateId", idAndName.getId());

                        ActivityValueTransfer.addContinueTransValue(intent, "templateId", idAndName.getId());
                        ActivityValueTransfer.addContinueTransValue(intent, TEMPLATE_NAME, idAndName.getName());

                        addTab(idAndName.getName(), intent);
                    }
                }
            }else{//monthly
                if (list.size() != 0) {
                    for (IdAndName idAndName : list) {
                        Class claz = isGroupView() ? GroupMonthlyActivity.class : MonthlyActivity.class;
                        Intent intent = new Intent(this, claz);
                        intent.putExtras(WorkReportUtils.buildNewAddBundle());
                        intent.putExtra("templateId", idAndName.getId());

                        ActivityValueTransfer.addContinueTransValue(intent, "templateId", idAndName.getId());
                        ActivityValueTransfer.addContinueTransValue(intent, TEMPLATE_NAME, idAndName.getName());

                        addTab(idAndName.getName(), intent);
                    }
                }
            }
			
			// Called once after all tabs are added, and only on the non-empty path.
			initViewPager();
		}
	}
	
	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		// Swiping between tabs is turned on only once the pager has been set up.
		setCanScroll(true);
	}
	
	@Override
	public boolean isDestroyItem() {
		return true;
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}
	
	@Override
	public void onClick(View v) {
		// For the toggle button the order matters. clearTabs empties the pager, then
		// setUpRightView flips the filter button's visibility, and only then does addTabWithList
		// run, so isGroupView reads the new mode when it picks each tab's activity class.
		if(v == mViewBack){
			onBackPressed();
		}else if(v == mIvSearchView){
			onTitleRightButtonClicked(v);
		}else if(v == mIvChangeView){
			clearTabs();
			setUpRightView();
			addTabWithList(mList);
		}
	}

	private void setUpRightView(){
		// Switches to the other mode: group view goes to time view, and time view goes to group
		// view.
		if(isGroupView()){
			setUpTimeTitleRightView();
		}else{
			setUpGroupTitleRightView();
		}
	}
	protected void clearTabs(){
		// The current position is saved into the activity's intent as "page" before the tabs are
		// removed. The titles and intents are then emptied and the adapter is notified, so the
		// pager holds no pages until addTabWithList refills them.
		getIntent().putExtra("page", getCurrentPos());
		removeAllTab();
		mTitles.clear();
		mIntents.clear();
		mViewPager.getAdapter().notifyDataSetChanged();
		
	}
	private void setUpGroupTitleRightView(){
		// Saves group view as true and hides the filter button, which is what isGroupView checks.
		// It also gives the toggle the time-view icon as the mode to switch to.
		WQSharedPreferenceDefine.setBooleanValue(getSaveConfigKey(), true);
		mIvSearchView.setVisibility(View.GONE);
		mIvChangeView.setImageResource(R.drawable.nav2_btn_view_time);
	}
	private void setUpTimeTitleRightView(){
		// Mirror of setUpGroupTitleRightView: it saves false, shows the filter button and gives
		// the toggle the group-view icon.
		WQSharedPreferenceDefine.setBooleanValue(getSaveConfigKey(), false);
		mIvSearchView.setVisibility(View.VISIBLE);
		mIvChangeView.setImageResource(R.drawable.nav2_btn_view_group);
	}
	
	/**
	 * The group view is active while the filter button is hidden.
	 */
	private boolean isGroupView(){
		// Once the filter button exists, its visibility, not the saved preference, decides the
		// mode.
		if(mIvSearchView != null){
			return mIvSearchView.getVisibility() == View.GONE;
		}
		return initIsGroupViewType;
	}
	
	private void addTitleRightView(){
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		mIvSearchView = new ImageView(this);
		mIvSearchView.setImageResource(R.drawable.nav3_btn_filter);
		mIvSearchView.setPadding(WUtils.dipToPixel(4), 0, WUtils.dipToPixel(4), 0);
		
		mIvChangeView = new ImageView(this);
		mIvChangeView.setPadding(0, 0, WUtils.dipToPixel(4), 0);
		mIvChangeView.setImageResource(R.drawable.nav2_btn_view_group);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// The toggle is added before the filter button, so it comes first in the row. Both buttons
		// report clicks to this activity's onClick.
		ll.addView(mIvChangeView,lp);
		ll.addView(mIvSearchView,lp);
		
		mIvSearchView.setOnClickListener(this);
		mIvChangeView.setOnClickListener(this);
		
		mScreen.addViewInTitleRight(ll, LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 
				mScreen.getTitleRightImageButtonTopMargin(),
				mScreen.getTitleRightImageButtonRightMargin());
		// Sets the first button state from the loaded mode, matching the setUp methods but without
		// writing the preference again.
		if(initIsGroupViewType){
			mIvSearchView.setVisibility(View.GONE);
			mIvChangeView.setImageResource(R.drawable.nav2_btn_view_time);
		}else{
			mIvSearchView.setVisibility(View.VISIBLE);
			mIvChangeView.setImageResource(R.drawable.nav2_btn_view_group);
		}
	}
	
}
