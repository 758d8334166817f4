/*
 * Shows a task in two tabs, detail and summary, inside an activity group. It starts with
 * placeholder tab labels and pushes "/task/det" through the shared event manager with the intent's
 * id. On success it rebuilds the tabs around TaskDetailActivity and a summary screen chosen from
 * the loaded detail. While the activity exists, it also listens for "/task/add" and rebuilds when
 * that event returns a detail with the same id.
 */
package com.garbenor.waiqing.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;

import java.util.HashMap;

public class TaskDetailTabActivity extends TitleTabViewPagerActivityGroup{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or missing id closes the screen, since every request uses this id.
		if(TextUtils.isEmpty(getIntent().getStringExtra("id"))){
			finish();
		}
		addTabWidget(getString(R.string.task_detail));
		addTabWidget(getString(R.string.task_summary));
		// The indicator stays hidden until a successful load adds the real tabs.
		findViewById(R.id.ivIndicator).setVisibility(View.GONE);
		
		AndroidEventManager.getInstance().registerEventRunner("/task/det", new TaskDetailActivity.GetRunner());
		
		AndroidEventManager.getInstance().addEventListener("/task/add", this);
		requestGetDetail();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener("/task/add", this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager_titletab;
	}

	protected void requestGetDetail() {
		showXProgressDialog();
		// Shows a progress dialog, then pushes the request with this activity as listener, so
		// onEventRunEnd gets the result.
		AndroidEventManager.getInstance().pushEventEx("/task/det", this, getIntent().getStringExtra("id"));
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestGetDetail();
		// The pull state ends at once; the rebuilt tabs come later, in onEventRunEnd.
		completeRefresh();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode("/task/det")){
			onRefreshEventEnd(event);
			if(event.isSuccess()){
				// Drops the tabs shown so far (the placeholder labels added in onCreate, or the
				// last load's tabs) before initTab adds the real tabs.
				mIntents.clear();
				mTitles.clear();
				mTabWidget.removeAllViews();
				findViewById(R.id.ivIndicator).setVisibility(View.VISIBLE);
				initTab(event.findReturnParam(TaskDetailActivity.TaskDetail.class));
			}
		}else if(event.isEventCode("/task/add") && event.isSuccess()){
			// Rebuilds only when the event's HashMap param has a non-empty "id" and the returned
			// detail has this screen's id. The pager adapter and the local child activities are
			// also cleared here, because tabs already exist.
			String id = (String) event.findParam(HashMap.class).get("id");
			if(!TextUtils.isEmpty(id)){
				TaskDetailActivity.TaskDetail detail = event.findReturnParam(TaskDetailActivity.TaskDetail.class);
				if(detail.getId().equals(getIntent().getStringExtra("id"))){
					mIntents.clear();
					mTitles.clear();
					mTabWidget.removeAllViews();
					mViewPager.setAdapter(null);
					getLocalActivityManager().removeAllActivities();
					
					initTab(detail);
				}
			}
		}
	}

	/**
	 * Puts the task id and a page index into the intent.
	 */
	public static void launchActivity(Activity activity,String id,int index) {
		Intent intent = new Intent(activity, TaskDetailTabActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("page", index);
		activity.startActivity(intent);
	}
	
	/**
	 * The summary tab is picked in order. A task user with no summa_id gets the fill screen. A
	 * task user who is not a lead and has a summa_id gets the summary detail. Otherwise person_num
	 * "1" gives the list with no summa_id and the detail with one, and any other person_num gives
	 * the list. Example: a lead task user with summa_id set and person_num "3" gets
	 * TaskSummaryListActivity.
	 */
	private void initTab(TaskDetailActivity.TaskDetail detail) {
		if (detail != null) {
			Intent intent = new Intent(this, TaskDetailActivity.class);
			intent.putExtra("detail", detail);
			addTab(getString(R.string.task_detail), intent);

			intent = null;
			boolean isAssignToMe = detail.isAssignToMe();
			if (TextUtils.isEmpty(detail.summa_id) && isAssignToMe) {
				intent = new Intent(this, TaskSummaryFillActivity.class);
				intent.putExtra("taskid", detail.getId());
			}
			if(intent == null){
				if(isAssignToMe && !detail.is_lead){
					if(TextUtils.isEmpty(detail.summa_id)){
						intent = new Intent(this, TaskSummaryFillActivity.class);
						intent.putExtra("taskid", detail.getId());
					}else{
						intent = new Intent(this, TaskSummaryDetailActivity.class);
						intent.putExtra("taskid", detail.getId());
						intent.putExtra("summaid", detail.summa_id);
					}
				}else{
					if("1".equals(detail.person_num)){
						if(TextUtils.isEmpty(detail.summa_id)){
							intent = new Intent(this, TaskSummaryListActivity.class);
						}else{
							intent = new Intent(this, TaskSummaryDetailActivity.class);
							intent.putExtra("summaid", detail.summa_id);
							intent.putExtra("taskid", detail.getId());
						}
					}else{
						intent = new Intent(this, TaskSummaryListActivity.class);
					}
				}
			}
			
			addTab(getString(R.string.task_summary), intent);
			initViewPager();
		}
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}
}
