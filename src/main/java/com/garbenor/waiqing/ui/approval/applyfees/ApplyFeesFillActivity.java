/*
 * A form for submitting or modifying a fee application. It holds repeatable detail groups, an
 * optional client, a read-only total and the approval flow. Each group's cost field has an id
 * ending in "cost", and whenever such a value is set or a field is removed, updateTotalCost
 * re-sums every one of them into the "cost_total" item. Add and modify both post the
 * provider-built form values to "/approve/cost/adds", the one runner registered here, and finish
 * on success.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import android.os.Bundle;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.approval.reimburse.SubmitInfoDialogInfoItemGroupSubmitIntercepter;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;

public class ApplyFeesFillActivity extends ApprovalFillActivity{
	protected String mToastCostId = "cost_total";
	protected String mCostId = "cost";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReadDraft = false;
		mEventManager.registerEventRunner("/approve/cost/adds", new ApprovalAddRunner("/approve/cost/adds", ApplyFees.class));
	}
	
	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields(new BaseFieldsBuilder(this, mSectionAdapter));
		// The detail group starts with one group added by default. It is not treated as sub custom
		// fields, and its entries map to the "data" list as ApplyItem.SubItem.
		new InfoItemGroupFieldsItem("info_item_group")
			.setInfoItemGroupBuildListener(new ApplyFeesInfoItemGroupBuildListener())
			.setDefaultAdd(true)
			.setGroupName(getString(R.string.apply_fees_item_detail))
			.setIsSubCustomFields(false)
			.setDeleteBtnText(getString(R.string.approval_remove_detail))
			.setDeleteDialogMsg(getString(R.string.approval_dialog_delete_detail_msg))
			.setAddGroupBtnText(getString(R.string.approval_add_detail))
			.setValuesDataContextCreator(new ListValuesDataContextCreator("data", ApplyItem.SubItem.class))
			.addToBuildBottom(this);
		new ClientFieldsItem()
			.setCanEmpty(true)
			.addToBuild(this);
		// The total cannot be filled by the user and appears in the submit info dialog. Its id
		// "cost_total" does not end with "cost", so writing it never triggers a recount.
		new SimpleFieldsItem(mToastCostId, R.string.apply_fees_total_cost)
			.setCanFill(false)
			.setInfoItemDisplayer(mCostInfoItemDisplayer)
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.isSubmitInfoDialogItems(true)
				.canEmpty(true))
			.addToBuildBottom(this);
		new ApprovalFieldsItem("approval_id")
			.addToBuildBottom(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The interceptor is registered at the head of the plugins after creation and is tied to
		// the same "info_item_group" id as the group built above.
		registerPluginAtHead(new SubmitInfoDialogInfoItemGroupSubmitIntercepter("info_item_group")
			.setKeyResId(R.string.apply_fees_item_detail));
	}

	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/approve/cost/adds", R.string.sumbit_success, new Object[]{buildHttpValuesByFillProvider()});
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/approve/cost/adds", R.string.toast_modify_success, new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	public void onSetDataContext(String id, DataContext dataContext) {
		super.onSetDataContext(id, dataContext);
		// Group sub-field ids end with their sub id, so only cost fields match here. Writing the
		// total from updateTotalCost does not re-enter this branch.
		if(id.endsWith(mCostId)){
			updateTotalCost();
		}
	}
	
	@Override
	protected void onFieldsItemRemoved(String id) {
		super.onFieldsItemRemoved(id);
		// Removing a cost field, for example along with its group, recounts so that its amount
		// leaves the total.
		if(id.endsWith(mCostId)){
			updateTotalCost();
		}
	}
	
	/**
	 * Adds each cost field's find-result id, parsed by safeParseDouble, as a BigDecimal; fields
	 * with no launch info or no value add nothing. For example, 12.5 and 7.5 give "20.0", which is
	 * set as both id and name of the total's DataContext, and with no cost fields the total is
	 * "0".
	 */
	public void updateTotalCost(){
		BigDecimal totalCost = new BigDecimal(0);
		for(String id : getFillItemIds()){
			if(id.endsWith(mCostId)){
				FillActivity.InfoItemLaunchInfo info = getInfoItemLaunchInfo(id);
				if(info!=null){
					DataContext findResult = info.mFindResult;
					if(findResult!=null){
						totalCost = totalCost.add(BigDecimal.valueOf(WUtils.safeParseDouble(findResult.id)));
					}
				}
			}
		}
		String cost = totalCost.toString();
		setDataContextUpdateUI(mToastCostId, new DataContext(cost, cost));
	}
}
