/*
 * Lists fee applications on the shared approval list screen, loading pages from "/cost/list" as
 * ApplyFees items. The getters give the base class the event codes for loading, adding, approving,
 * deleting and modifying. Only the list code gets a runner here, and it must equal
 * onGetLoadEventCode so that loads reach it.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;

public class ApplyFeesActivity extends ApprovalListActivity<ApplyFees>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/cost/list", new SimpleGetListRunner("/cost/list", ApplyFees.class));
	}

	@Override
	public Class<ApplyFees> getItemClass() {
		return ApplyFees.class;
	}

	@Override
	protected SetBaseAdapter<ApplyFees> onCreateSetAdapter() {
		return new ApplyFeesAdapter();
	}

	private static class ApplyFeesAdapter extends ApprovalSetAdapter<ApplyFees>{
		
		@Override
		protected void onUpdateView(ApplyFees item, SimpleItemAdapter.ViewHolder viewholder,View view) {
			super.onUpdateView(item, viewholder, view);
			viewholder.mTextViewType.setText(item.getTypeContent()+"  "+item.getApplyInfo());
		}
	}

	@Override
	public String getAddEventCode() {
		return "/approve/cost/adds";
	}

	@Override
	public String getApprovalEventCode() {
		return "/cost/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/cost/del";
	}

	@Override
	public String getModifyEventCode() {
		return "/cost/update";
	}

	@Override
	public String onGetLoadEventCode() {
		return "/cost/list";
	}

}
