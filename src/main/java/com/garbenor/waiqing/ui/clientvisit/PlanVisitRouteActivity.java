/*
 * Map screen for a person's planned visit route. buildLaunchBundle stores the plan clients in the
 * shared PlanClientProtocolDataStore singleton and returns a bundle holding only the uid, so it
 * has to run before this screen is launched. The map plugin loads plans through the PlanVisitList
 * code. Marker button taps go to the fill or record screen by status, and a successful
 * client-visit add refreshes the map.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanClient;
import com.garbenor.waiqing.ui.a.plan.PlanClientProtocol;
import com.garbenor.waiqing.ui.a.plan.PlanClientProtocolDataStore;
import com.garbenor.waiqing.ui.a.plan.PlanMapActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class PlanVisitRouteActivity extends XMapActivity implements PlanMapActivityPlugin.OnMarkBtnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new PlanMapActivityPlugin()
				.setOnMarkBtnClickListener(this)
				.setHasInputData(true)
				.setPlanListEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).PlanVisitList));
		
		// Listening for ClientVisitAdd lets onEventRunEnd refresh the map after a visit is added.
		addAndManageEventListener(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitAdd);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.plan_activity_map;
		ba.mTitleTextStringId = R.string.visit_route_title;
	}

	public static Bundle buildLaunchBundle(List<PlanVisitActivity.PlanVisitSection> listSection,String uid){
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		PlanClientProtocolDataStore.getInstance().setPlanClientProtocols(PlanMapActivityPlugin.buildPlanClients(listSection));
		return bundle;
	}
	

	@Override
	public void onMarkBtnClicked(PlanClientProtocol plan) {
		// The cast relies on each marked protocol being a PlanClient. Any status other than 1 or 2
		// does nothing.
		PlanClient pc = (PlanClient)plan;
		// 1: not visited yet, 2: visit finished
		if(pc.status == 1){
			ClientVisitUtils.launchPlanVisitFillActivity(this, pc);
		}else if(pc.status == 2){
			ClientVisitUtils.launchClientVisitRecordActivity(this, WUtils.getFunId(this), pc.cli_id, pc.name);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitAdd)){
			if(event.isSuccess()){
				// The refresh is limited to a successful ClientVisitAdd event; other events only
				// reach the superclass.
				PlanMapActivityPlugin.refresh(this);
			}
		}
	}

	
}
