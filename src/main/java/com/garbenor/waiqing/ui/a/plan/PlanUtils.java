/*
 * Gathers static helpers for the plan and route screens. They cover labelling a route, detecting a
 * plan-driven fill, building the launch Bundle for a plan fill through function plugins,
 * confirming a route delete, proximity and order checks on plan clients, draft group ids, and the
 * permission gate before opening the plan fill screen.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.HashMap;
import java.util.List;

public class PlanUtils {

	public static final String HAS_PLAN_REMARK = "has_plan_remark";
	
	public static void setRouteName(TextView tv,Route route){
		tv.setText(route.route_name);
		// Puts the assignment tag on the left only for leader routes; 0 removes any drawable.
		tv.setCompoundDrawablesWithIntrinsicBounds(route.is_leader?R.drawable.visit_tag_assign:0,0,0,0);
	}
	
	/**
	 * A fill counts as plan-driven when its intent carries a non-empty "plan_cli_id" extra.
	 */
	public static boolean isPlanFill(FillActivity activity){
		return !TextUtils.isEmpty(activity.getIntent().getStringExtra("plan_cli_id"));
	}
	
	public static Bundle buildLaunchPlanWorkFillBundle(String fun_id,PlanDataContext pdc){
		return buildLaunchPlanWorkFillBundle(null, fun_id, pdc);
	}

	/**
	 * Reuses the given Bundle or makes a new one. It seeds a map with a "remark" entry from
	 * pdc.remark, so pdc must not be null. Each PlanFillLaunchPlugin registered for fun_id then
	 * writes into the bundle and can read the map. This code does not put the map into the bundle
	 * itself.
	 */
	public static Bundle buildLaunchPlanWorkFillBundle(Bundle bundle,String fun_id,PlanDataContext pdc){
		if(bundle == null){
			bundle = new Bundle();
		}
		HashMap<String, Propertys> map = new HashMap<String, Propertys>();
		Propertys property = new Propertys();
		property.put("remark", pdc.remark);
		map.put("remark", property);
		
		List<PlanFillLaunchPlugin> list = FunctionManager
				.getFunIdPlugins(fun_id, PlanFillLaunchPlugin.class);
		for (PlanFillLaunchPlugin plugin : list) {
			plugin.onInitPlanFillBundle(bundle, pdc,map);
		}
		return bundle;
	}
	
	public static void showDeleteRouteDialog(BaseActivity ba,DialogInterface.OnClickListener listener){
		ba.showYesNoDialog(R.string.ok, R.string.cancel,
				R.string.plan_deleteroute_dialog_msg, listener);
	}
	
	public static boolean isNearby(PlanClientProtocol ppp){
		float distance = XLocationManager.calculateToSelfDistance(ppp.getLat(), ppp.getLng());
		// A negative distance counts as not nearby, as does anything over 1000.
		return distance>=0&&distance<=1000;
	}
	
	/**
	 * Walks groups in order and checks only the first client whose status is 1 anywhere in the
	 * list. The result is whether that client equals ppp. Null data, or no client with status 1,
	 * gives false.
	 */
	public static boolean isSortRight(PlanClientProtocol ppp,List<? extends PlanClientGroupProtocol<? extends PlanClientProtocol>> data){
		if(data == null){
			return false;
		}
		for(PlanClientGroupProtocol<? extends PlanClientProtocol> group:data){
			for(PlanClientProtocol pp:group.getDataItems()){
				if(pp.getStatus() == 1){
					return pp.equals(ppp);
				}
			}
		}
		return false;
	}
	
	/**
	 * Plain concatenation: prefix "d_" and time 123 give "d_123".
	 */
	public static String getDraftGroupId(String draft_id_prefix,long time){
		return draft_id_prefix+String.valueOf(time);
	}
	
	/**
	 * Launches the plan fill only when plan use is on and the plan type is non-zero, passing
	 * plan_type onward, and returns true. Otherwise it shows a toast saying which check failed and
	 * returns false.
	 */
	public static boolean checkPlanAuthAndLaunchPlanFill(Activity activity,Class<?> plan_fill_class,Auth auth,String fun_id){
		if(auth.mUsePlan){
			if(auth.mPlanType!=0){
				Bundle bundle = new Bundle();
				ActivityValueTransfer.addContinueTransValue(bundle, "plan_type", auth.mPlanType);
				FunUtils.launchActivity(activity, fun_id, plan_fill_class, bundle);
				return true;
			}else{
				ToastManager.getInstance(XApplication.getApplication()).show(R.string.plan_no_auth_tip);
			}
		}else{
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.plan_no_use_tip);
		}
		return false;
	}
}
