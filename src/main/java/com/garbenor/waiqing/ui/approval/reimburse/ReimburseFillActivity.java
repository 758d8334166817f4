/*
 * A form for creating or editing a reimbursement. The layout has a repeatable group of expense
 * lines, with one group added by default, an optional client, a read-only total cost and an
 * approval block. The total is kept current by calling updateTotalCost whenever a value whose key
 * ends in "cost" is set or removed. Both add and modify submit to "/restitution/adds" with the
 * values collected from the fill providers.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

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
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.List;

public class ReimburseFillActivity extends ApprovalFillActivity{

	/**
	 * The key "cost_total" ends in "total", not "cost", so writing the total never matches the
	 * endsWith checks and cannot trigger another recalculation.
	 */
	protected String mToastCostId = "cost_total";
	/**
	 * This suffix is matched against the per-group ids built from "cost" in
	 * ReimburseInfoItemGroupBuildListener; renaming either side breaks the total.
	 */
	protected String mCostId = "cost";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Draft reading is switched off after the base onCreate has run.
		mReadDraft = false;
		mEventManager.registerEventRunner("/restitution/adds", 
				new ApprovalAddRunner("/restitution/adds", Reimburse.class));
	}
	
	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields(new BaseFieldsBuilder(this,mSectionAdapter));
		
		new InfoItemGroupFieldsItem("info_item_group")
		.setInfoItemGroupBuildListener(new ReimburseInfoItemGroupBuildListener())
		.setDefaultAdd(true)
		.setGroupName(getString(R.string.reimbursement_item_detail))
		.setIsSubCustomFields(false)
		.setDeleteBtnText(getString(R.string.approval_remove_detail))
		.setDeleteDialogMsg(getString(R.string.approval_dialog_delete_detail_msg))
		.setAddGroupBtnText(getString(R.string.approval_add_detail))
		.setValuesDataContextCreator(new ListValuesDataContextCreator("data"
				, ApplyItem.SubItem.class))
		.addToBuildBottom(this);
		new ClientFieldsItem()
		.setCanEmpty(true)
		.addToBuild(this);
		
		// The total cannot be edited by hand, is shown through the money displayer, may be empty,
		// and is listed in the submit confirmation dialog.
		new SimpleFieldsItem(mToastCostId,R.string.approval_total_cost)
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
		// The interceptor is registered in onPostCreate, after onCreate has built the layout, and
		// is placed at the head of the plugin list so it runs first for the expense group.
		registerPluginAtHead(new SubmitInfoDialogInfoItemGroupSubmitIntercepter("info_item_group"));
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/restitution/adds", R.string.sumbit_success, new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	protected void pushModifyEvent() {
		// It uses the same endpoint as add and differs only in the success message.
		pushEventSuccessFinish("/restitution/adds", R.string.toast_modify_success, new Object[]{buildHttpValuesByFillProvider()});
	}

	@Override
	public void onSetDataContext(String key, DataContext dc) {
		super.onSetDataContext(key, dc);
		
		// Any expense line's cost change reaches this point, because each group's cost id ends
		// with the same suffix.
		if(key.endsWith(mCostId)){
			updateTotalCost();
		}
	}
	
	@Override
	protected void onFieldsItemRemoved(String key) {
		super.onFieldsItemRemoved(key);
		// Removing a group drops its cost from the sum, so the total is rebuilt without it.
		if(key.endsWith(mCostId)){
			updateTotalCost();
		}
	}
	
	// Sums every cost field of the detail groups into the total cost item
	public void updateTotalCost(){
		// Amounts are added as BigDecimal from BigDecimal.valueOf(double), which avoids binary
		// rounding in the sum: 0.1 and 0.2 give 0.3 here, while double addition gives
		// 0.30000000000000004.
		BigDecimal bd = new BigDecimal(0);
		List<String> listKeys = getFillItemIds();
		for(String key : listKeys){
			if(key.endsWith(mCostId)){		
				FillActivity.InfoItemLaunchInfo info = getInfoItemLaunchInfo(key);
				// Cost fields that have no launch info or no chosen value are skipped, so they add
				// nothing to the sum.
				if(info != null && info.mFindResult != null){
					BigDecimal bdCost = BigDecimal.valueOf(WUtils.safeParseDouble(info.mFindResult.id));
					bd = bd.add(bdCost);
				}
			}
		}
		// The scale of the inputs is kept: 10.0 plus 5.25 gives "15.25", and with no cost fields
		// at all the result is "0".
		String content = bd.toString();
		// The same string is used as both the id and the displayed text of the total.
		setDataContextUpdateUI(mToastCostId, new DataContext(content,content));
	}
	
}
