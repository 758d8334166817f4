/*
 * Supplies the reimbursement list screen to the shared approval list framework. It fills in the
 * item class, the row adapter and the event codes that the base class asks for. It also registers
 * a runner that loads the list as Reimburse objects under the same code that onGetLoadEventCode
 * returns.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;

public class ReimburseActivity extends ApprovalListActivity<Reimburse>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key and path here must stay equal to the string returned by onGetLoadEventCode, so
		// change all three together.
		mEventManager.registerEventRunner("/restitution/list", new SimpleGetListRunner("/restitution/list", Reimburse.class));
	}
	
	@Override
	public Class<Reimburse> getItemClass() {
		return Reimburse.class;
	}
	
	@Override
	protected SetBaseAdapter<Reimburse> onCreateSetAdapter() {
		return new ReimburseAdapter();
	}
	
	private static class ReimburseAdapter extends ApprovalSetAdapter<Reimburse>{
		
		@Override
		protected void onUpdateView(Reimburse item, ApprovalSetAdapter.ViewHolder holder, View view) {
			// The base update runs first, so the two texts set below are the last ones written for
			// this row.
			super.onUpdateView(item, holder, view);
			// The row type text joins the type content and the apply info with a comma and two
			// spaces.
			holder.mTextViewType.setText(item.getTypeContent()+",  "+item.getApplyInfo());
			holder.mTextViewInfo.setText(item.uname);
		}
	}
	
	@Override
	public String getAddEventCode() {
		return "/restitution/adds";
	}
	
	@Override
	public String getApprovalEventCode() {
		return "/restitution/approve";
	}
	
	@Override
	public String getDeleteEventCode() {
		return "/restitution/del";
	}
	
	/**
	 * Modify reuses the add code, so create and edit go through the same endpoint.
	 */
	@Override
	public String getModifyEventCode() {
		return "/restitution/adds";
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/restitution/list";
	}
}
