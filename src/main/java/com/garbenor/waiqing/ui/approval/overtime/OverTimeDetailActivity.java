/*
 * Shows and acts on one overtime application inside ApprovalDetailActivity. onCreate binds the
 * detail, delete and approve event codes to runners for the matching /approve/overtime paths. A
 * modify event triggers a refresh through the shared pull-to-refresh plugin. onAddFieldsItem
 * declares the shown and editable fields in sequence and ends by adding the common adapter.
 */
package com.garbenor.waiqing.ui.approval.overtime;

import android.os.Bundle;

import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class OverTimeDetailActivity extends ApprovalDetailActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDetailEventCode and this runner use the same path, so the detail load is parsed into
		// an OverTime.
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), new SimpleDeleteRunner("/approve/overtime/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/approve/overtime/approve"));
		// When the modify event is raised, the handler refreshes this screen through
		// mPullToRefreshPlugin.
		registerActivityEventHandlerEx(getModifyEventCode(), new RefreshActivityEventHandler(mPullToRefreshPlugin));
	}

	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/approve/overtime/info", OverTime.class);
	}
	
	@Override
	protected void onAddFieldsItem() {
		// Custom fields are switched on before any item is added. Items are then added in this
		// sequence: a start-and-end range with time, an editable duration, the apply time read
		// from time_create, an optional editable remark, and photos under "pics".
		setUseCustomFields();
		new StartAndEndTimeFieldsItem("overtime")
		.setHasTime(true)
		.setFillValuesDataContextCreator()
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true))
		.addToBuild(this);


		new SimpleFieldsItem("duration", R.string.overtimement_time)
		.setSimpleValuesDataContextCreator()
		.setUseEdit()
		.addToBuild(this);
		new SimpleFieldsItem("time",R.string.overtime_apply_time)
		.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
		.addToBuild(this);
		// The remark is the only field here marked as allowed to be empty.
		new SimpleFieldsItem("remark", R.string.overtime_explain)
		.setSimpleValuesDataContextCreator()
		.setUseEdit()
		.setCanEmpty(true)
		.addToBuild(this);
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator()
		.setUIParam(false)
		.addToBuild(this);
		addCommonAdapter();
	}

	@Override
	public String getApproveEventCode() {
		return "/approve/overtime/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/approve/overtime/del";
	}

	@Override
	public String getDetailEventCode() {
		return "/approve/overtime/info";
	}

	@Override
	public String getModifyEventCode() {
		return "/approve/overtime/add";
	}

}
