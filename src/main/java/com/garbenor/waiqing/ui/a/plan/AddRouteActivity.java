/*
 * Fill form for creating or editing a patrol route: the route name, executors chosen through a
 * multi-level organization picker, and the route's clients. Saving posts the form values to
 * /Patrol/AltRoute. In modify mode, a delete tab asks for confirmation and then posts the id of
 * the Route from the data extra to /Patrol/RouteDel. The nested plugin goes to the picker by class
 * name in a bundle; it loads branch data from /Patrol/Branch with type 2 and shows each person's
 * route count.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.choose.SimpleMultiLevelChooseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class AddRouteActivity extends FillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFillSubmitButtonInterface().setText(R.string.save);
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin("route_id").setJustUseDetail(false));
		
		View v = findViewById(R.id.xscreen_view);
		if(v != null){
			v.setBackgroundColor(getResources().getColor(R.color.bg_color));
		}
		if(isModify()){
			// The delete tab exists only when editing, since a new route has nothing to delete.
			mTabButtonAdapter.addItem(R.string.plan_deleteroute, R.drawable.tab2_btn_del, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Read at click time from the data extra; modify mode is expected to carry a
					// Route there.
					final Route r = (Route)getIntent().getSerializableExtra("data");
					PlanUtils.showDeleteRouteDialog(AddRouteActivity.this, new PositveButtonDialogClickListener() {
						
						@Override
						public void onPositiveButtonClicked(DialogInterface dialog) {
							pushEventSuccessFinish("/Patrol/RouteDel", R.string.toast_delete_success, r.getId());
						}
					});
				}
			});
		}
		// Runners for the codes pushed by submit and by the delete dialog.
		mEventManager.registerEventRunner("/Patrol/AltRoute", new SimpleRunner("/Patrol/AltRoute"));
		mEventManager.registerEventRunner("/Patrol/RouteDel", new DeleteRouteRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleTextStringId = isModify() ? R.string.plan_editeroute : R.string.plan_newroute;
		baseAttribute.mAddBackButton = true;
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
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		new RouteNameFieldsItem("name").addToBuild(this);
		
		Bundle bundle = new Bundle();
		
		// The picker receives this plugin only by its class name, so the plugin carries no state
		// from this activity.
		ActivityValueTransfer.addPluginClassName(bundle, ChooseRouteUserActivityPlugin.class);
		
		new ChoosePlanPeopleFields("uid", bundle)
		.setLaunchClass(SimpleMultiLevelChooseActivity.class)
		.setName(R.string.plan_excutor)
		.setValuesDataContextCreator(new RoutePeopleValueDataContextCreator())
		.addToBuild(this);
		
		new ChoosePlanClientFields("client", "uid")
		.setEmptyTip(R.string.plan_addclientinroute)
		.setName(R.string.plan_clientroute)
		.setValuesDataContextCreator(new RouteClientValueDataContextCreator())
		.addToBuild(this);
	}

	@Override
	protected void submit() {
		pushEventSuccessFinish("/Patrol/AltRoute", isModify() ? 
				R.string.toast_modify_success : R.string.toast_add_success,
				buildHttpValuesByFillProvider());
	}

	/**
	 * Customizes the executor picker: its level-data code and runner, the item class, an extra
	 * request parameter and the list adapter.
	 */
	static class ChooseRouteUserActivityPlugin extends ActivityPlugin<BaseUserMultiLevelActivity> 
		implements BaseUserMultiLevelActivity.BaseUserAdapterCreatePlugin, 
				SimpleMultiLevelChooseActivity.SimpleMultiLevelChoosePlugin,
				BaseUserMultiLevelActivity.LevelDataEventCodePlugin, 
				HttpParamActivityPlugin{

		@Override
		protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
			super.onAttachActivity(activity);
			// The runner is registered under the same code that getLevelDataEventCode returns, so
			// level requests made through that code parse into PlanOrgItem.
			mEventManager.registerEventRunner(getLevelDataEventCode(), 
					new BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner("/Patrol/Branch", PlanOrgItem.class));
		}

		@Override
		public BaseUserAdapter onCreateBaseUserAdapter() {
			return new RouteUserAdapter(mActivity);
		}

		@Override
		public Class<?> getItemClass() {
			return PlanOrgItem.class;
		}

		@Override
		public void onAddHttpParam(HashMap<String, String> params) {
			// Every picker request carries type 2 alongside the activity's other parameters.
			params.put("type", "2");
		}
		
		private class RouteUserAdapter extends MultiChooseUserAdapter{
			
			public RouteUserAdapter(BaseUserMultiLevelActivity activity) { 
				super(activity); 
			}
			
			@Override
			protected void onUpdateView(View v, BaseUserAdapter.ViewHolder holder, BaseUser baseuser) {
				super.onUpdateView(v, holder, baseuser);
				// Departments show no info line, while people show their route count. A count of 0
				// shows its own text; a plan_num of 3 gives the plan_route_num text formatted with
				// 3.
				if(baseuser.isDept()){
					holder.mTextViewInfo.setVisibility(View.GONE);
				}else{
					holder.mTextViewInfo.setVisibility(View.VISIBLE);
					// The cast relies on getItemClass and the branch runner both using
					// PlanOrgItem.
					PlanOrgItem item = (PlanOrgItem)baseuser;
					if(item.plan_num == 0){
						holder.mTextViewInfo.setText(R.string.plan_no_route);
					}else{
						holder.mTextViewInfo.setText(WUtils.getString(R.string.plan_route_num,item.plan_num));
					}
				}
			}
		}

		@Override
		public String getLevelDataEventCode() {
			return "/Patrol/Branch";
		}
	}
}
