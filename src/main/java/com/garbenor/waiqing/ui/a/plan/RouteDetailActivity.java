/*
 * Shows one patrol route. A pull down loads it by the intent's "id" through /Patrol/RouteInfo.
 * Once loaded, the delete and edit buttons appear only if the route can be edited. Delete asks for
 * confirmation, sends /Patrol/RouteDel and closes the screen on success. Edit opens
 * AddRouteActivity with the current item, and an /Patrol/AltRoute event triggers a refresh.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garbenor.common.SucuessFinishActivityEventHandler;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class RouteDetailActivity extends DetailActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsHideViewFirstLoad(true);
        
        // Both buttons are added but hidden until onUpdateBaseItem knows whether the route is
        // editable.
        mTabButtonAdapter.addItem(R.string.plan_deleteroute, R.drawable.tab_btn_delete);
        mTabButtonAdapter.addItem(R.string.edit, R.drawable.tab_btn_edit);
        
        mTabButtonAdapter.hideItem(R.string.plan_deleteroute);
        mTabButtonAdapter.hideItem(R.string.edit);
        
        mEventManager.registerEventRunner("/Patrol/RouteDel", new DeleteRouteRunner());
        // The detail request sends the id under "route_id" and parses a Route.
        mEventManager.registerEventRunner("/Patrol/RouteInfo", new SimpleGetDetailRunner("/Patrol/RouteInfo", Route.class).setIdHttpKey("route_id"));
        
        // A successful delete finishes this activity. A route change triggers a pull-to-refresh
        // reload.
        registerActivityEventHandlerEx("/Patrol/RouteDel", new SucuessFinishActivityEventHandler());
        registerActivityEventHandlerEx("/Patrol/AltRoute", new RefreshActivityEventHandler(mPullToRefreshPlugin));
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
    	super.onInitAttribute(baseAttribute);
    	baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.plan_routedetail;
    }
    
    @Override
    protected void onAddFieldsItem() {
    	super.onAddFieldsItem();
    	new RouteNameFieldsItem("name").addToBuild(this);
    	new ChoosePlanPeopleFields("uid",null)
            .setName(R.string.plan_excutor)
            .setValuesDataContextCreator(new RoutePeopleValueDataContextCreator())
            .addToBuild(this);
    	new ChoosePlanClientFields("client","uid")
    		.setName(R.string.plan_clientroute)
            .setValuesDataContextCreator(new RouteClientValueDataContextCreator())
            .addToBuild(this);
    }
    
    @Override
    public ItemUIType onGetItemUIType() {
    	return ItemUIType.DetailVersion2;
    }
    
    @Override
    public void onPullDownToRefresh() {
    	pushEventRefresh("/Patrol/RouteInfo", getRouteId());
    }
    
    @Override
    protected void onUpdateBaseItem(BaseItem baseItem) {
    	super.onUpdateBaseItem(baseItem);
    	// The cast relies on the RouteInfo runner producing Route items.
    	Route route = (Route) baseItem;
    	// The buttons are set on every update, so a refresh that makes the route non-editable
    	// hides them again.
    	if(route.canEdit()){
    		mTabButtonAdapter.showItem(R.string.plan_deleteroute);
    		mTabButtonAdapter.showItem(R.string.edit);
    	}else{
    		mTabButtonAdapter.hideItem(R.string.plan_deleteroute);
    		mTabButtonAdapter.hideItem(R.string.edit);
    	}
    }
    
    @Override
    protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo info) {
		super.onTabButtonClicked(info);
		// Buttons are matched by their localized label text, so the ids here must use the same
		// strings given to addItem.
		if(info.getId().equals(WUtils.getString(R.string.plan_deleteroute))){
			PlanUtils.showDeleteRouteDialog(this, new PositveButtonDialogClickListener() {
				
				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					// Shows the delete-success toast and finishes once the request succeeds.
					pushEventSuccessFinish("/Patrol/RouteDel", 
							R.string.toast_delete_success, 
							getRouteId());
				}
			});
		}else if(info.getId().equals(WUtils.getString(R.string.edit))){
			Bundle bundle = new Bundle();
			// The loaded item is passed as a Serializable under "data" for AddRouteActivity to
			// edit.
			bundle.putSerializable("data", getItem());
			SystemUtils.launchActivity(this, AddRouteActivity.class, bundle);
		}
	}
    
    /**
     * Returns null if the launching intent has no "id" extra.
     */
    public String getRouteId(){
    	return getIntent().getStringExtra("id");
    }
}
