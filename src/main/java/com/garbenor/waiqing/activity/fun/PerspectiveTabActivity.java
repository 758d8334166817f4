/*
 * Hosts one child activity inside the viewContent container of an activity group, taking its class
 * from the function configuration's list activity class. onCreate sets the title and records the
 * tab class through onInitTab, then requests auth. Only onGetAuthSuccess starts the child, passing
 * the host's extras plus hastitle and fun_id, and then calls initUI. The child's start id is the
 * Intent's toString, stored in mTabActivityId so getCurrentActivity can find it in the local
 * activity manager. Pull-to-refresh and taps on tvFail both repeat the auth request.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

public class PerspectiveTabActivity extends XActivityGroup implements EventManager.OnEventListener{

	public PerspectiveTabActivity(){
	}
	
	public PerspectiveTabActivity(boolean continueTransValue){
		super(continueTransValue);
	}
	
	/**
	 * Receives the child activity's window at index 0; assigned in onCreate after super.onCreate
	 * has set up the layout.
	 */
	private ViewGroup mViewContent;
	/**
	 * Recorded by initTab; while it is null, onGetAuthSuccess starts no child.
	 */
	protected Class<?> mTabClass;
	/**
	 * Key the child was started under; stays null until setChildTab runs.
	 */
	protected String mTabActivityId;
	
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		mViewContent = (ViewGroup)findViewById(R.id.viewContent);
		onInitTab(WQApplication.isLeader());
		// Auth is requested after onInitTab, so mTabClass is already set when onGetAuthSuccess
		// reads it.
		requestGetAuth();
	}
	
	@Override
	protected final void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mHasTitle = true;
		attribute.mActivityLayoutId = R.layout.activity_perspectivetab;
	}
	
	/**
	 * Zeroing the top margins of the content and the refresh view lets them move up into the space
	 * the hidden title bar leaves.
	 */
	public void hideTitle(){
		mRelativeLayoutTitle.setVisibility(View.GONE);
		WUtils.setViewMarginTop(mViewContent, 0);
		WUtils.setViewMarginTop(getRefreshView(), 0);
	}

	/**
	 * The intent's "title" extra wins over the function name; with no function info and no title
	 * extra, the title text is left unchanged. A tab class is recorded only when function info
	 * exists and its configuration names a list class.
	 */
	protected void onInitTab(boolean bIsLeaderMode) {
		final FunctionInfo functionInfo = WQApplication.getFunctionInfo(getFunctionId());
		final String title = getIntent().getStringExtra("title");
		if(functionInfo != null){
			if(TextUtils.isEmpty(title)){
				mTextViewTitle.setText(FunUtils.getFunName(this));
			}else{
				mTextViewTitle.setText(title);
			}
			
			Class<?> listClass = functionInfo.getFunctionConfiguration().getListActivityClass();
			if(listClass != null){
				initTab(listClass, bIsLeaderMode);
			}
		}else{
			if(!TextUtils.isEmpty(title)){
				mTextViewTitle.setText(title);
			}
		}
	}
	
	/**
	 * The base version ignores bIsLeaderMode and only stores the class.
	 */
	protected void initTab(Class<?> cls,boolean bIsLeaderMode){
		mTabClass = cls;
	}
	
	@Override
	public Activity getCurrentActivity(){
		return getLocalActivityManager().getActivity(mTabActivityId);
	}
	
	/**
	 * Auth counts as obtained once the first child of the container exists and is not an
	 * HListView, which is the case after setChildTab inserts the child at index 0.
	 */
	protected boolean isAuthGeted(){
		View view = mViewContent.getChildAt(0);
		if(view == null){
			return false;
		}
		return !(view instanceof HListView);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh indicator is completed right away, without waiting for the auth result.
		requestGetAuth();
		completeRefresh();
	}
	
	@Override
	protected void onGetAuthSuccess(int viewType) {
		super.onGetAuthSuccess(viewType);
		if(mTabClass != null){
			setChildTab(new Intent(this,mTabClass));
		}
		initUI();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvFail){
			requestGetAuth();
		}else{
			super.onClick(v);
		}
	}

	protected void initUI() {
	}
	
	/**
	 * putExtras copies every host extra first, so the putExtra calls in addPublicExtras override
	 * any host values for hastitle and fun_id. The child is laid out above the hlv view. Both
	 * start id and stored key come from the same intent's toString, so they match.
	 */
	protected void setChildTab(Intent intent){
		intent.putExtras(getIntent());
		addPublicExtras(intent);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.hlv);
		mViewContent.addView(startChildActivity(intent.toString(),intent),0,lp);
		mTabActivityId = intent.toString();
	}
	
	protected void addPublicExtras(Intent intent){
		intent.putExtra("hastitle", false);
		intent.putExtra("fun_id", getFunctionId());
	}
	
	/**
	 * Removes the child views and also destroys the activities behind them.
	 */
	protected void clearActivitys(){
		mViewContent.removeAllViews();
		getLocalActivityManager().removeAllActivities();
	}
}
