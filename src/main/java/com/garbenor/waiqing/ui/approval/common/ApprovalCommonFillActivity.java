/*
 * Form for creating or editing a custom approval request; both cases post to one add endpoint.
 * Fields declared in onAddFieldsItem supply the values gathered by buildHttpValuesByFillProvider,
 * onBuildHttpValues adds the template id, and the runner registered in onCreate under the same
 * code posts them and parses the reply as ApprovalCommon.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.ChooseGoodsFieldsItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ApprovalCommonFillActivity extends ApprovalFillActivity{
	
	/**
	 * Add runner typed to ApprovalCommon; its run step defers to the base runner.
	 */
	private static class ApprovalCommonAddRunner extends ApprovalAddRunner{

		public ApprovalCommonAddRunner(String code) {
			super(code, ApprovalCommon.class);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			super.onEventRun(event);
		}
		

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must use the same code that pushAddEvent and pushModifyEvent push, or neither event has
		// a runner here.
		mEventManager.registerEventRunner("/approve/diyapprove/add", 
				new ApprovalCommonAddRunner("/approve/diyapprove/add"));
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		// Only a non-empty template name changes the title; otherwise the base title stays.
		String name = getIntent().getStringExtra("template_name");
		if(!TextUtils.isEmpty(name)){
			mTextViewTitle.setText(FunUtils.getFillTitleAddModify2(name, isModify()));
		}
	}

	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		new SimpleFieldsItem("content", R.string.approval_common_apply_content)
		.setSimpleValuesDataContextCreator()
		.setUseEdit().setCanEmpty(true).addToBuild(this);
		
		new MultiLineEditFieldsItem("explain", R.string.approval_common_apply_explain)
		.setUseVoiceRecog(false)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true).addToBuild(this);
		
		// Client, goods and photo fields may all be left empty.
		new ClientFieldsItem().setCanEmpty(true).addToBuild(this);
		
		new ChooseGoodsFieldsItem("mer_id").setCanEmpty(true).addToBuild(this);
		
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().setUIParam(false).addToBuild(this);
		
		// Approver chooser; unlike the fields above it is not marked as allowed empty.
		new ApprovalFieldsItem("approval_id").addToBuild(this);
	}

	@Override
	protected void pushAddEvent() {
		// Add and modify push the same code with the same values; only the success toast differs.
		pushEventSuccessFinish("/approve/diyapprove/add", R.string.sumbit_success,buildHttpValuesByFillProvider());
	}


	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/approve/diyapprove/add", R.string.toast_modify_success,buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Put after the base values, so the template id from WUtils replaces any earlier
		// templet_id.
		values.put("templet_id", WUtils.getTemplateId(this));
	}
}
