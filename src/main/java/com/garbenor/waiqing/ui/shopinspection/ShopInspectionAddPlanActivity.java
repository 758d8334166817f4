/*
 * Builds the form for adding or editing a patrol plan, with fields for plan time, executor and
 * clients, and a save button that sends the form values to "/Patrol/AddPlan" or "/Patrol/EditPlan"
 * depending on modify mode. onCreate registers the plugins and the three event runners that these
 * pushes and the delete action need. The field ids tie the pieces together: "uid" is the executor
 * field, which the client field reads and the delete request sends, and "choose_plan_time" feeds
 * the client field's route.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.os.Bundle;
import android.view.View;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.plan.ChoosePlanClientFields;
import com.garbenor.waiqing.ui.a.plan.ChoosePlanPeopleFields;
import com.garbenor.waiqing.ui.a.plan.ChoosePlanTimeFields;
import com.garbenor.waiqing.ui.a.plan.PlanAddActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.RouteClientValueDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;

public class ShopInspectionAddPlanActivity extends FillActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The view may be missing from the layout, so the background colour is applied only when
		// it is found.
		View view = findViewById(R.id.xscreen_view);
		if(view != null){
			view.setBackgroundColor(getResources().getColor(R.color.bg_color));
		}
		getFillSubmitButtonInterface().setText(R.string.save);
		
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin("plan_id").setJustUseDetail(false));
		registerPlugin(new PlanAddActivityPlugin()
			.setDeleteEventCode("/Patrol/DelPlan")
			.setAddEventCode("/Patrol/AddPlan")
			.addDeleteParamFieldsId("uid"));
		
		// Each code registered here must match a code pushed in pushAddEvent, pushModifyEvent or
		// the delete code given to PlanAddActivityPlugin above; a pushed code with no runner would
		// have nothing to execute it.
		mEventManager.registerEventRunner("/Patrol/AddPlan", new SimpleRunner("/Patrol/AddPlan"));
		mEventManager.registerEventRunner("/Patrol/EditPlan", new SimpleRunner("/Patrol/EditPlan"));
		// Delete uses an id runner that sends the plan id under the HTTP key "plan_id".
		mEventManager.registerEventRunner("/Patrol/DelPlan", new SimpleIdRunner("/Patrol/DelPlan")
			.setIdHttpKey("plan_id"));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		// isModify() picks the title: the edit title when an existing plan is opened, the add
		// title otherwise.
		baseAttribute.mTitleTextStringId = isModify() ? R.string.visit_plan_edit : R.string.visit_plan_add;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return XUIProvider.getInstance().createPullToRefreshPlugin();
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}

	@Override
	public void onAddFieldsItem() {
		// The earliest time passed to the picker is the current value of
		// XApplication.getFixSystemTime().
		new ChoosePlanTimeFields("choose_plan_time")
			.setMinTime(XApplication.getFixSystemTime())
			.addToBuild(this);
		new ChoosePlanPeopleFields("uid",null)
			.setName(R.string.plan_excutor)
			.addToBuild(this);
		// The first argument is this field's id and "uid" names the executor field it depends on;
		// setHasRoute links it to "choose_plan_time", so both ids must match the fields added
		// above.
		new ChoosePlanClientFields("client","uid")
			.setHasRoute(true, "choose_plan_time")
			.setClientFinishStatusText(getString(R.string.shopinspection_visited))
			.setClearClientDialogMsg(getString(R.string.plan_clear_client_dialog_msg))
			.setValuesDataContextCreator(new RouteClientValueDataContextCreator())
			.addToBuild(this);
	}

	@Override
	protected void pushAddEvent() {
		// Add and modify build their HTTP values the same way from the fill provider; only the
		// event code and the success text differ.
		pushEventSuccessFinish("/Patrol/AddPlan", R.string.toast_add_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/Patrol/EditPlan", R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}
	
}
