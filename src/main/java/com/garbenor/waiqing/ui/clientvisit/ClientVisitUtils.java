/*
 * Collects static helpers for the client visit screens. They read intent flags, fill the time menu
 * choices and the setup tip view, launch the plan fill and record screens, and build alarm item
 * table names, ids and items. getUrlProvider resolves the function's ClientVisitURL, and
 * createTitleMenuHttpActivityPlugin maps title menu entries to HTTP parameters.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.AlarmItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHttpActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanClient;
import com.garbenor.waiqing.ui.a.plan.PlanDataContext;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ClientVisitUtils {

    public final static String ClientDistributionTypeId = "4";
    
    /**
     * Defaults to false when the extra is absent; buildShowNewBundle sets the same "is_new" key to
     * true.
     */
    public static boolean isShowNewAdd(Activity act){
        return act.getIntent().getBooleanExtra("is_new", false);
    }
    
    /**
     * Record mode applies only when the intent carries a non-empty "cli_id".
     */
    public static boolean isVisitRecord(Activity act){
        return !TextUtils.isEmpty(act.getIntent().getStringExtra("cli_id"));
    }
    
    public static Bundle buildShowNewBundle(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_new", true);
        return bundle;
    }
    
    /**
     * Adds seven choices in this order and selects index 0, the all-time choice, as the default.
     */
    public static TimeMenuActivityPlugin addChooseTimes(Activity activity,TimeMenuActivityPlugin tm){
        tm.addChooseTime(R.string.all);
        tm.addChooseTime(R.string.today)
        .addChooseTime(R.string.yesterday)
        .addChooseTime(R.string.this_week)
        .addChooseTime(R.string.this_month)
		.addChooseTime(R.string.this_quarter)
        .addChooseTime(R.string.custom_date);
        
        tm.setDefaultItemIndex(0);
        return tm;
    }
    
    public static void initSetupTipView(View view){
        ((TextView)view.findViewById(R.id.tvTip)).setText(R.string.clientvisit_setup_tip1);
        ((TextView)view.findViewById(R.id.tvTip2)).setText(R.string.clientvisit_setup_tip2);
        ((ImageView)view.findViewById(R.id.ivIndex)).setImageResource(R.drawable.visit_index_preview);
    }
    
    
    /**
     * Builds the plan context from the plan client's cli_id, name, id and remark, then launches
     * the fill screen for this activity's funId.
     */
    public static void launchPlanVisitFillActivity(Activity activity,PlanClient planClient){
        String funId = WUtils.getFunId(activity);
        FunUtils.launchFillActivity(activity,funId,
        		PlanUtils.buildLaunchPlanWorkFillBundle(funId,
				new PlanDataContext(planClient.cli_id, planClient.name, planClient.getId()).setRemark(planClient.remark)));
    }
    
    public static void launchClientVisitRecordActivity(Activity act,String workTypeId,String cliId,String plan_cli_id){
        ClientManageUtils.launchClientWorkRecordActivity(act, workTypeId, cliId, plan_cli_id);
    }
    
    
    /**
     * The table name comes from the PlanClient class and gets an "_" plus funId suffix when the
     * configuration saves by funId; for example, funId "12" appends "_12".
     */
    public static String getAlarmItemTableName(String funId){
        String name = XDB.getTableName(PlanClient.class);
        if(FunctionManager.getFunctionConfiguration(funId).isSaveDbByFunId()){
            name += "_" + funId;
        }
        return name;
    }
    
    public static String getAlarmItemId(String groupId,String planId){
    	// Plain concatenation with no separator; for example, "g" and "7" give "g7".
    	return groupId + planId;
    }
    
    /**
     * The extras copy the client name, client id, plan client id and remark from the plan context
     * under fixed keys.
     */
    public static AlarmItem buildAlarmItem(String groupId,long time,PlanDataContext pdc){
    	AlarmItem item = new AlarmItem(groupId, time);
    	item.mExtras.put("name", pdc.cli_name);
    	item.mExtras.put("cli_id", pdc.cli_id);
    	item.mExtras.put("plan_cli_id", pdc.plan_cli_id);
    	item.mExtras.put("remark", pdc.remark);
    	return item ;
    } 
    
    
    public static ClientVisitURL getUrlProvider(String funId) {
        // Throws ClassCastException when the function's configured provider is not a
        // ClientVisitURL.
        return (ClientVisitURL) FunctionManager.getFunctionConfiguration(funId).getUrlProvider();
    }
    
    public static HttpParamActivityPlugin createTitleMenuHttpActivityPlugin(TitleMenuHelper helper){
		// Each entry maps a menu title to one HTTP parameter. When no entry applies, uid "-1" is
		// sent.
		return new TitleMenuHttpActivityPlugin(helper)
		.addHttpValue(WUtils.getString(R.string.clientvisit_look_self), new IdAndName("uid", ""))
		.addHttpValue(WUtils.getString(R.string.clientvisit_important), new IdAndName("is_star", "1"))
		.addHttpValue(WUtils.getString(R.string.clientvisit_important), new IdAndName("uid", "-1"))
		.setDefaultHttpValue(new IdAndName("uid", "-1"));
	}
}
