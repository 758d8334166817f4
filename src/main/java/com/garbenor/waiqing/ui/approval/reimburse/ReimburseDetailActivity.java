/*
 * Shows one reimbursement and lets the user delete or approve it. onCreate registers runners for
 * the detail, delete and approve codes that the getters below return. onAddFieldsItem then lays
 * out the rows: total cost, creation time, client, a group of expense lines read from the "data"
 * list as ApplyItem.SubItem, and the approval block at the bottom. After each load, onUpdateUI
 * relabels the creation time row from the server's custom fields and passes those fields on for
 * display.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.Bundle;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;

import java.util.List;

public class ReimburseDetailActivity extends ApprovalDetailActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys come from the getters, so registration and later pushes use the same strings.
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), new SimpleDeleteRunner("/restitution/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), 
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/restitution/approve"));
	}
	
	/**
	 * It is static and package-visible so that ReimburseFunctionConfiguration can reuse the same
	 * detail runner for chat message details.
	 */
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/restitution/details", Reimburse.class);
	}

	@Override
	protected void onAddFieldsItem() {
		// The custom fields listener is set before any row is added.
		setDefaultCustomFieldsListener(new CustomFieldsBuilder(this,mSectionAdapter));
		
		new SimpleFieldsItem("cost", R.string.approval_total_cost)
		.setSimpleValuesDataContextCreator()
		.setInfoItemDisplayer(mMoneyDisplayer)
		.addToBuild(this);
		
		// The creation time row uses the key "time_create", which onUpdateUI later looks up by the
		// same name to relabel it.
		new SimpleFieldsItem("time_create", R.string.reimbursement_time)
		.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
		.addToBuild(this);
		
		ClientManageUtils.createClientDetailFieldsItem(getItemUIType(), "cli_name")
		.addToBuild(this);
		// "cli_id" is passed to the base class's empty-check hiding, alongside the client name row
		// added just above.
		addCheckEmptyHideId("cli_id");
		
		new InfoItemGroupFieldsItem("info_item_group")
		.setGroupName(getString(R.string.reimbursement_item_detail))
		.setInfoItemGroupBuildListener(new ReimburseInfoItemGroupBuildListener())
		.setValuesDataContextCreator(new ListValuesDataContextCreator("data", 
						ApplyItem.SubItem.class))
		.addToBuild(this);
		
		// topWaitFieldsItem is called before the approval row, which goes to the bottom of the
		// layout rather than the normal build order.
		topWaitFieldsItem();
		new ApprovalFieldsItem("approval_id")
		.setDetailApprovalInterface(this)
		.addToBuildBottom(this);
	}
	
	@Override
	public void onUpdateUI(ApplyItem item) {
		super.onUpdateUI(item);
		// With an empty data list nothing below runs, so neither the relabel nor the custom fields
		// handler is applied.
		if(item.data.size() > 0){
			ApplyItem.SubItem subItem = item.data.get(0);
			// Only the first sub-item's custom fields are read, even when the reimbursement has
			// several expense lines.
			List<CustomFields> ext_field = subItem.ext_field;
			CustomFields cf = CustomFieldsManager.findCustomFieldsByName(ext_field, "time_create");
			if(cf != null){
				InfoItemAdapter.InfoItem ii = findInfoItem(cf.name);
				if(ii != null){
					// The row takes the server-side alias as its label, and notifyInfoItemChanged
					// redraws that single row.
					ii.name(cf.getAlias());
					notifyInfoItemChanged(ii.getId());
				}
			}
			// This runs whenever data is non-empty, even when no "time_create" custom field was
			// found.
			notifySetCustomFieldsHandler(ext_field, mSectionAdapter);
		}
	}
	
	@Override
	public String getApproveEventCode() {
		return "/restitution/approve";
	}
	
	@Override
	public String getDeleteEventCode() {
		return "/restitution/del";
	}
	
	@Override
	public String getDetailEventCode() {
		return "/restitution/details";
	}
	
	@Override
	public String getModifyEventCode() {
		return "/restitution/adds";
	}
}
