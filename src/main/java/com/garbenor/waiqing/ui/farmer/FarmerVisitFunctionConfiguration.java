/*
 * Configures the farmer visit function as a client-visit function with farmer endpoints. The
 * constructor sets the IM notice types and URL provider, turns on per-fun-id database storage and
 * turns analysis off. getClientFunId ties these visits to the farmer client function from
 * CommonModulesPlugin. onOverrideUrlLoading turns one native link into a launch of the visit
 * record list.
 */
package com.garbenor.waiqing.ui.farmer;

import android.app.Activity;

import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitFunctionConfiguration;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitURL;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitUtils;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.utils.WUtils;

public class FarmerVisitFunctionConfiguration extends ClientVisitFunctionConfiguration{

	public FarmerVisitFunctionConfiguration(String funId) {
		super(funId);
		// The five farmer notice types are positional arguments, so reordering them changes which
		// notice each one is bound to.
		setIMNoticeType("farmer_visit_add", "push_add_farmer_visit", "farmer_visit_comm", "farmer_visit_plan_lock", "farmer_visit_plan_unlock");
		
		setUrlProvider(new FarmerVisitUrl());
		setIsSaveDbByFunId(true);
		setHasAnalysis(false);
	}

	@Override
	public String getClientFunId() {
		return CommonModulesPlugin.FunId_Farmer;
	}
	
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		// Any URL beginning with this prefix is consumed. The cli_id and cli_name values read by
		// WUtils.getUrlParam, together with this function's fun id, go to the visit record list,
		// and true tells the caller the URL was handled. Any other URL returns false.
		if(url.startsWith("xbwq://navigate.native.farmer_visit_record_list")){
			ClientVisitUtils.launchClientVisitRecordActivity(activity, getFunId(),
					WUtils.getUrlParam(url, "cli_id"), WUtils.getUrlParam(url, "cli_name"));
			return true;
		}
		return false;
	}
	
	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		
	}

	/**
	 * Replaces the inherited visit and visit-plan endpoints with /farmer/ paths. The last three
	 * reuse the client attribute endpoints that FarmerFunctionConfiguration's provider also sets.
	 */
	private static class FarmerVisitUrl extends ClientVisitURL{

		public FarmerVisitUrl() {
			ClientVisitList = "/farmer/visit/list";
			ClientVisitCommentList = "/farmer/visitComm/commlist";
			ClientVisitComment = "/farmer/visitComm/comm";
			ClientVisitCommentDel = "/farmer/visitComm/delcomm";
			VisitMsgGet = "/farmer/visitComm/msgcomm";
			
			ClientVisitAdd = "/farmer/visit/add";
			ClientVisitModify = "/farmer/visit/edit";
			ClientVisitDelete = "/farmer/visit/del";
			ClientVisitDetail = "/farmer/visit/detail";
			
			ClientVisitNewAddList = "/farmer/visit/newadd";
			ClientVisitBranch = "/farmer/visit/branch";
			ClientVisitSetUser = "/farmer/visit/setuser";
			ClientVisitCover = "/farmer/visit/cover";
			
			PlanVisitList = "/farmer/visitplan/list";
			PlanVisitOrg = "/farmer/visitplan/branch";
			PlanVisitSetImportant = "/farmer/visitplan/important";
			PlanVisitDeleteClient = "/farmer/visitplan/delcli";
			PlanVisitDeletePlan = "/farmer/visitplan/del";
			PlanVisitAddPlan = "/farmer/visitplan/add";
			PlanVisitModifyPlan = "/farmer/visitplan/edit";
			PlanVisitSetRemindTime = "/farmer/visitplan/markalert";
			PlanVisitSearch = "/farmer/visitplan/search";
			
			VisitAnalyzee = "/farmer/analyzee/visit";
			VisitTimes = "/farmer/visit/timecli";
			
			PlanVisitAddRemark = "/farmer/cliplanvisit/planRemark";
			ClientVisitGetType = "/farmer/clienteleAttr/gettype";
			ClientVisitGetLevel = "/farmer/clienteleAttr/level";
			ClientVisitGetArea = "/farmer/clienteleAttr/getarea";
		}
		
	}
}
