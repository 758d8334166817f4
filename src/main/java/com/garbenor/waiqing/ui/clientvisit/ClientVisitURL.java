/*
 * Holds the relative server paths for client visit, visit plan, analysis and client attribute
 * requests as public string fields. It also maps the generic UrlProvider getters for list, detail,
 * add, edit and delete onto the matching visit paths. The class is abstract, so
 * ClientVisitUtils.getUrlProvider casts a function's configured provider to this type to read any
 * field directly.
 */
package com.garbenor.waiqing.ui.clientvisit;

import com.garbenor.waiqing.function.UrlProvider;

public abstract class ClientVisitURL implements UrlProvider{
	
	/**
	 * These are plain, non-final instance fields that callers read directly, for example
	 * ClientVisitUtils.getUrlProvider(funId).ClientVisitList; ClientVisitUserActivity also uses
	 * the same string as an event code.
	 */
	public String ClientVisitList = "/visit/list";
	public String ClientVisitCommentList = "/visit/commlist";
	public String ClientVisitComment = "/visit/comm";
	public String ClientVisitCommentDel = "/visit/delcomm";
	public String VisitMsgGet = "/visit/msgcomm";
	public String ClientVisitAdd = "/visit/add";
	public String ClientVisitModify = "/visit/edit";
	public String ClientVisitDelete = "/visit/del";
	public String ClientVisitDetail = "/visit/detail";
	public String ClientVisitNewAddList = "/visit/newadd";
	public String ClientVisitBranch = "/visit/branch";
	public String ClientVisitSetUser = "/visit/setuser";
	public String ClientVisitCover = "/client/visit/cover";
	
	public String PlanVisitList = "/visitplan/list";
	public String PlanVisitOrg = "/visitplan/branch";
	public String PlanVisitSetImportant = "/visitplan/important";
	public String PlanVisitDeleteClient = "/visitplan/delcli";
	public String PlanVisitDeletePlan = "/visitplan/del";
	public String PlanVisitAddPlan = "/visitplan/add";
	public String PlanVisitModifyPlan = "/visitplan/edit";
	public String PlanVisitSetRemindTime = "/visitplan/markalert";
	public String PlanVisitSearch = "/visitplan/search";
	
	public String VisitAnalyzee = "/analyzee/visit";
	public String VisitTimes="/visit/timecli";

	public String PlanVisitAddRemark = "/client/cliplanvisit/planRemark";
	
	public String ClientVisitGetType = "/client/clienteleAttr/gettype";
	public String ClientVisitGetLevel = "/client/clienteleAttr/level";
	public String ClientVisitGetArea = "/client/clienteleAttr/getarea";

	/**
	 * Each getter returns its field's value at call time, so reassigning a field also changes what
	 * the getter returns.
	 */
	@Override
	public String getList() {
		return ClientVisitList;
	}

	@Override
	public String getDetail() {
		return ClientVisitDetail;
	}

	@Override
	public String getAdd() {
		return ClientVisitAdd;
	}

	@Override
	public String getEdit() {
		return ClientVisitModify;
	}

	@Override
	public String getDelete() {
		return ClientVisitDelete;
	}
}
