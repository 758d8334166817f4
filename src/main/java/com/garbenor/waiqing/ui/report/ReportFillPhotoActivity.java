/*
 * Base activity for report forms with photos, which subclasses complete through getBizType.
 * onCreate reads the "patrol" extra. onAddFieldsItem lays out the wifi tip, a required client
 * field and a location field. Subclasses may add a remark field, which getRemark reads back by
 * mInfoItemRemarkTextId. Submitting sends values built by buildHttpValuesByFillProvider to the add
 * or edit code of the current function. onSetDraftOrModifyData must run first when editing, since
 * it records the id the edit request sends. A successful event sets RESULT_OK before the base
 * finish handling.
 */
package com.garbenor.waiqing.ui.report;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.HashMap;

public abstract class ReportFillPhotoActivity<T extends ReportPhoto> extends FillActivity{

	/**
	 * Set only in onSetDraftOrModifyData; it stays null for a new report and is what
	 * pushModifyEvent sends.
	 */
	private String mId;
	/**
	 * Both the remark field and getRemark use this id, so a subclass that changes it must do so
	 * before addRemarkFillItem runs.
	 */
	protected String mInfoItemRemarkTextId = "remark";
	protected PatrolParams mPatrolParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPatrolParams = (PatrolParams) getIntent().getSerializableExtra("patrol");
		
		setIsXProgressFocusable(true);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = onBuildTitleText();
	}
	
	protected String onBuildTitleText(){
		return FunUtils.getFillTitleByFunId(this, isModify());
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	@Override
	protected void onSetDraftOrModifyData(Serializable data) {
		super.onSetDraftOrModifyData(data);
		// The draft or modify data must be an IDObject, or this cast throws ClassCastException.
		mId = ((IDObject)data).getId();
	}
	
	protected String getAddEventCode(){
		// The codes are looked up on every call from the activity's function id, so the add and
		// edit codes follow that function's URL provider.
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getUrlProvider().getAdd();
	}
	
	protected String getModifyEventCode(){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getUrlProvider().getEdit();
	}
	
	@Override
	public void onAddFieldsItem() {
		addWifiTipAdapter(mSectionAdapter);
		
		// Passing false makes the client field required.
		addCustomerFillItem(false);
		
		new LocationFieldsItem("location")
		.setSimpleValuesDataContextCreator().addToBuild(this);
		
	}
	
	public void addCustomerFillItem(boolean canEmpty){
		new ClientFieldsItem("name")
			.setCanEmpty(canEmpty)
			.addToBuild(this);
	}
	
	protected void addRemarkFillItem() {
		addRemarkFillItem(R.string.remark);
	}
	
	protected void addRemarkFillItem(int name_resid){
		new SimpleFieldsItem(mInfoItemRemarkTextId , name_resid)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.setCanEmpty(true)
			.addToBuild(this);
	}
	
	public String getRemark(){
		return getDataContextId(mInfoItemRemarkTextId);
	}
	
	public ReportPhoto getModifyData(){
		// This "data" extra is the object handed to the edit request together with mId.
		return (ReportPhoto) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void onSuccessFinishEventEnd(Event event) {
		// RESULT_OK is set only on success and before the base handling, so the result is in place
		// if the base finishes the activity.
		if(event.isSuccess()){
			setResult(RESULT_OK);
		}
		super.onSuccessFinishEventEnd(event);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// "1" is only a default; a data_type already put by the base or a fill provider is kept.
		if(!values.containsKey("data_type")){
			values.put("data_type", "1");
		}
	}
	
	@Override
	protected boolean onCheckFillChange() {
		return true;
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish(getAddEventCode(), 
				R.string.toast_add_success, 
				buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish(getModifyEventCode(), R.string.toast_modify_success,
				mId, 
				buildHttpValuesByFillProvider(), getModifyData());
	}
	
	@Override
	public abstract int getBizType();
}
