/*
 * List screen for leave applications. onCreate adds a runner that loads /leave/list into AskLeave
 * items, plus the vacation info plugin. The overrides tell the shared approval list which event
 * codes mean add, approve, delete, update and load.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.AttendanceApprovalListAdapter;
import com.garbenor.waiqing.ui.approval.GetVacationInfoPlugin;

public class AskLeaveActivity extends ApprovalListActivity<AskLeave>{

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/leave/list", new SimpleGetListRunner("/leave/list", AskLeave.class));
		registerPlugin(new GetVacationInfoPlugin());
		
		// After an add or update event, the pull-to-refresh plugin reloads the list so new or
		// edited applications show up.
		registerActivityEventHandlerEx("/leave/add", new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx("/leave/update", new RefreshActivityEventHandler(mPullToRefreshPlugin));
	}
	@Override
	public Class<AskLeave> getItemClass() {
		return AskLeave.class;
	}
	
	@Override
	protected SetBaseAdapter<AskLeave> onCreateSetAdapter() {
		return new AttendanceApprovalListAdapter<AskLeave>();
	}

	@Override
	public String getAddEventCode() {
		return "/leave/add";
	}

	@Override
	public String getApprovalEventCode() {
		return "/leave/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/leave/del";
	}

	@Override
	public String getModifyEventCode() {
		return "/leave/update";
	}

	@Override
	public String onGetLoadEventCode() {
		return "/leave/list";
	}

}
