/*
 * Form screen for adding or editing a visit plan. It builds three fields: plan week, person and
 * clients. It registers runners for the add, modify and delete plan requests under the codes from
 * the current function's URL provider. On submit it sends the form values to the add or the modify
 * request, depending on whether the screen is in modify mode. The runners are registered in
 * onCreate so that the codes later pushed by pushAddEvent and pushModifyEvent have a runner.
 * PlanAddActivityPlugin receives the delete and add codes and is allowed to delete finished plans.
 */
package com.garbenor.waiqing.ui.clientvisit;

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
import com.garbenor.waiqing.utils.WUtils;

public class PlanVisitAddActivity extends FillActivity{
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view may be absent from the layout, so the background color is applied only
        // when it is found.
        View view = findViewById(R.id.xscreen_view);
        if(view!=null){
            view.setBackgroundColor(getResources().getColor(R.color.bg_color));
        }
        
        getFillSubmitButtonInterface().setText(R.string.save);
        registerPlugin(new ModifyIdProviderHttpParamActivityPlugin().setJustUseDetail(false));
        
        mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitAddPlan, new SimpleRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitAddPlan));
        mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitModifyPlan, new SimpleRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitModifyPlan));
        // Delete is registered with SimpleIdRunner, while add and modify use SimpleRunner.
        mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeletePlan, new SimpleIdRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeletePlan));
        
        registerPlugin(new PlanAddActivityPlugin()
        .setDeleteEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitDeletePlan)
        .setAddEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitAddPlan)
        .setCanDeleteHasFinish(true));
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        
        ba.mAddBackButton = true;
        // The title follows isModify(): editing an existing plan shows visit_plan_edit, and a new
        // one shows visit_plan_add. super runs first, so these values override the base defaults.
        ba.mTitleTextStringId = isModify() ? R.string.visit_plan_edit : R.string.visit_plan_add;
        ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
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
        // The earliest selectable time is bounded by XApplication.getFixSystemTime().
        new ChoosePlanTimeFields("choose_plan_week")
        .setMinTime(XApplication.getFixSystemTime())
        .addToBuild(this);
        
        new ChoosePlanPeopleFields("uid",null).addToBuild(this);
        
        // The client field gets "uid" as its second argument, which is the id of the person field
        // built just above. RouteClientValueDataContextCreator converts its values.
        new ChoosePlanClientFields("client","uid")
        .setValuesDataContextCreator(new RouteClientValueDataContextCreator())
        .addToBuild(this);
        
    }

    @Override
    protected void pushAddEvent() {
        // The body is the form values collected by buildHttpValuesByFillProvider, sent under the
        // add code with the add-success toast text.
        pushEventSuccessFinish(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitAddPlan, R.string.toast_add_success, buildHttpValuesByFillProvider());
    }

    @Override
    protected void pushModifyEvent() {
        // Same flow as pushAddEvent, but it uses the modify code and the modify toast.
        pushEventSuccessFinish(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitModifyPlan, R.string.toast_modify_success, buildHttpValuesByFillProvider());
    }
}
