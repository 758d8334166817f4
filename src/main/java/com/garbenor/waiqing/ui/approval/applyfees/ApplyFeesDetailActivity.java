/*
 * Shows one fee application and lets the user delete or approve it. onCreate registers runners
 * under the detail, delete and approve codes returned by the getters. onAddFieldsItem declares the
 * rows to show. Once the detail arrives, onUpdateUI relabels the creation-time row and applies the
 * server's custom fields. createGetDetailRunner is package-visible, so the message plugin config
 * can load the same detail for chat links.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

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

public class ApplyFeesDetailActivity extends ApprovalDetailActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runners are keyed by the getter values, while the delete and approve runners are
		// built with literal paths equal to those same values; changing a path means changing
		// both.
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), new SimpleDeleteRunner("/cost/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/cost/approve"));
	}
	
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/approve/cost/details", ApplyFees.class);
	}

	@Override
	protected void onAddFieldsItem() {
		// Custom-field rows are built against the same section adapter as the fixed rows declared
		// below.
		setDefaultCustomFieldsListener(new CustomFieldsBuilder(this, mSectionAdapter));
		
		new SimpleFieldsItem("cost", R.string.apply_fees_total_cost)
			.setSimpleValuesDataContextCreator()
			.setInfoItemDisplayer(mMoneyDisplayer)
			.addToBuild(this);
		new SimpleFieldsItem("time_create", R.string.apply_fees_apply_time)
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
			.addToBuild(this);
		ClientManageUtils.createClientDetailFieldsItem(getItemUIType(), "cli_name").addToBuild(this);
		addCheckEmptyHideId("cli_id");
		new InfoItemGroupFieldsItem("info_item_group")
			.setGroupName(getString(R.string.apply_fees_item_detail))
			.setInfoItemGroupBuildListener(new ApplyFeesInfoItemGroupBuildListener())
			.setValuesDataContextCreator(new ListValuesDataContextCreator("data", ApplyItem.SubItem.class))
			.addToBuild(this);
		topWaitFieldsItem();
		new ApprovalFieldsItem("approval_id")
			.setDetailApprovalInterface(this)
			.addToBuildBottom(this);
	}
	
	@Override
	public void onUpdateUI(ApplyItem detail) {
		super.onUpdateUI(detail);
		
		// Custom-field definitions are taken only from the first sub-item's ext_field. An empty
		// data list skips both the relabel and the custom-field update. If a "time_create" custom
		// field is present, its alias replaces the label of the time row, and that row is
		// refreshed.
		if(detail.data.size()>0){
			List<CustomFields> ext_fields = detail.data.get(0).ext_field;
			CustomFields timeFields = CustomFieldsManager.findCustomFieldsByName(ext_fields, "time_create");
			if(timeFields!=null){
				InfoItemAdapter.InfoItem infoItem = findInfoItem(timeFields.name);
				if(infoItem!=null){
					infoItem.name(timeFields.getAlias());
					notifyInfoItemChanged(infoItem.getId());
				}
			}
			notifySetCustomFieldsHandler(ext_fields, mSectionAdapter);
		}
	}

	@Override
	public String getApproveEventCode() {
		return "/cost/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/cost/del";
	}

	@Override
	public String getDetailEventCode() {
		return "/approve/cost/details";
	}

	@Override
	public String getModifyEventCode() {
		return "/approve/cost/adds";
	}

}
