/*
 * Builds a tabbed plan screen whose tabs depend on permissions. onCreate gets the subclass
 * configuration and then requests permissions. When the request succeeds, onRefreshEventEnd
 * rebuilds the tabs from the returned Auth. If the intent names another user by "uid", no request
 * is made and a single plan tab for that user is built at once. Pull-to-refresh runs the
 * permission request again.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public abstract class PlanViewPagerActivityGroup extends TitleTabViewPagerActivityGroup{

    protected int mPlanType;
    protected int mViewType;
    private PlanViewPagerActivityConfiguration mConfiguration;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.plan_activity_viewpager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The record pages' filter opens in this group's sliding menu, set up before super.onCreate runs.
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0xFF4589D1);
		
		// Must come before requestGetAuth below, which reads this configuration.
		mConfiguration = onCreatePlanViewPagerActivityConfiguration();
		
		mViewTitleRight = WUtils.addImageButtonInRight(getBaseScreen(),
                R.drawable.nav_btn_search_w, mTabTitle);
		mViewTitleRight.setOnClickListener(this);
		
		requestGetAuth();
	}
	
	public abstract PlanViewPagerActivityConfiguration onCreatePlanViewPagerActivityConfiguration();
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		requestGetAuth();
		// Ends the pull spinner at once instead of waiting for the permission result.
		completeRefresh();
	}
	
	/**
	 * Hook for subclasses to add record tabs after the plan tab; it adds nothing by default.
	 */
	public void onAddRecordActivityTab(){}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}
	
	@Override
	public void requestGetAuth() {
		String uid = getIntent().getStringExtra("uid");
		if(TextUtils.isEmpty(uid)){
			pushRefreshEvent(mConfiguration.mIsGetAllAuth?WQEventCode.HTTP_GetAllAuth:
				WQEventCode.HTTP_GetAuth, WUtils.getFunId(this));
		}else{
			// Falls back to the cached contact name when no "uname" extra is given. The tab title
			// is that name, the R.string.de joiner and the configured tab text.
			String uname = getIntent().getStringExtra("uname");
			if(TextUtils.isEmpty(uname)){
				uname = VCardProvider.getInstance().getCacheName(uid);
			}
			// Clearing titles, intents and tab views first keeps repeated calls from stacking
			// duplicate tabs.
			mTitles.clear();
			mIntents.clear();
			mTabWidget.removeAllViews();
			Intent intent = new Intent(this,mConfiguration.mPlanActivityClass);
			addTab(uname+this.getString(R.string.de)+mConfiguration.mPlanActivityTabText, intent);
			if(mViewTitleRight!=null){
				// The search button is hidden while viewing another user's plans.
				mViewTitleRight.setVisibility(View.GONE);
			}
			initViewPager();
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Failed events leave the existing tabs untouched.
		if(event.isSuccess()){
			mTitles.clear();
			mIntents.clear();
			mTabWidget.removeAllViews();
			Auth mAuth = event.findReturnParam(Auth.class);
			mViewType = mAuth.getViewType();
			mPlanType = mAuth.mPlanType;
			// Both values are stored as continue-transfer values on this activity, so screens
			// opened from here can read view_type and plan_type.
			ActivityValueTransfer.addContinueTransValue(this, "view_type", mViewType);
			ActivityValueTransfer.addContinueTransValue(this, "plan_type", mPlanType);
			// Without plan use no plan tab is added, but the record-tab hook still runs.
			if(mAuth.mUsePlan){
				Intent intent = new Intent(this,mConfiguration.mPlanActivityClass);
				addTab(mConfiguration.mPlanActivityTabText, intent);
			}
			onAddRecordActivityTab();
			initViewPager();
		}
	}
}
