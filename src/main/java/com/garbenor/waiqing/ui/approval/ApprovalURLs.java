/*
 * Relative request paths for the approval endpoints, grouped by form type; each group lists the
 * list, detail, delete, add, edit, approve and type-lookup actions it has.
 */
package com.garbenor.waiqing.ui.approval;

public class ApprovalURLs {
	/**
	 * Leave paths sit at the root, without the /approve prefix used by the overtime, abnormal and
	 * otleave groups.
	 */
	public static final String LeaveList = "/leave/list";
	public static final String LeaveDetail = "/leave/detail";
	public static final String LeaveDelete = "/leave/del";
	public static final String LeaveAdd = "/leave/add";
	public static final String LeaveModify = "/leave/update";
	public static final String LeaveApprove = "/leave/approve";
	public static final String LeaveGetType = "/leave/gettype";
	
    /**
     * Travel has the same seven actions as leave.
     */
    public static final String TravelGetType = "/travel/gettype";
    public static final String TravelList = "/travel/list";
    public static final String TravelDetail = "/travel/detail";
    public static final String TravelDelete = "/travel/del";
    public static final String TravelAdd = "/travel/add";
    public static final String TravelModify = "/travel/update";
    public static final String TravelApprove = "/travel/approve";

    /**
     * Overtime has no update or type path, and its detail uses /info.
     */
    public static final String OverTimeList = "/approve/overtime/list";
    public static final String OverTimeDetail = "/approve/overtime/info";
    public static final String OverTimeDelete = "/approve/overtime/del";
    public static final String OverTimeAdd = "/approve/overtime/add";
    public static final String OverTimeApprove = "/approve/overtime/approve";

    /**
     * Fee applications mix prefixes: detail and add live under /approve/cost with plural names,
     * the rest under /cost.
     */
    public static final String ApplyFeesList = "/cost/list";
    public static final String ApplyFeesDetail = "/approve/cost/details";
    public static final String ApplyFeesDelete = "/cost/del";
    public static final String ApplyFeesAdd = "/approve/cost/adds";
    public static final String ApplyFeesModify = "/cost/update";
    public static final String ApplyFeesApprove = "/cost/approve";
    public static final String ApplyFeesGetType = "/cost/gettype";

    /**
     * Reimbursement uses the restitution path and has no update entry.
     */
    public static final String ReimbursementGetType = "/restitution/gettype";
    public static final String ReimbursementList = "/restitution/list";
    public static final String ReimbursementDetail = "/restitution/details";
    public static final String ReimbursementDelete = "/restitution/del";
    public static final String ReimbursementAdd = "/restitution/adds";
    public static final String ReimbursementApprove = "/restitution/approve";

    /**
     * ABNORMAL_EDIT and ABNORMAL_SAVE_EDIT hold the same string, as do REST_DETAIL and REST_EDIT
     * below; they are separate constants, so changing one leaves the other as is.
     */
    public static final String ABNORMAL_LIST = "/approve/abnormal/list";
    public static final String ABNORMAL_APPROVE = "/approve/abnormal/approve";
    public static final String ABNORMAL_DELETE = "/approve/abnormal/del";
    public static final String ABNORMAL_EDIT = "/approve/abnormal/edit";
    public static final String ABNORMAL_SAVE_EDIT = "/approve/abnormal/edit";
    public static final String ABNORMAL_GET_TYPE = "/approve/abnormal/getType";
    public static final String ABNORMAL_GET_LOCATION = "/approve/abnormal/getLocation";
   
    public static final String REST_LIST = "/approve/otleave/list";
    public static final String REST_APPROVE_RECORD = "/approve/otleave/approve";
    public static final String REST_DETAIL = "/approve/otleave/edit";
    public static final String REST_EDIT = "/approve/otleave/edit";
    
    /**
     * Vacation user info is the one path under /vacation/manage.
     */
    public static final String VACATION_MANAGE_USERINFO = "/vacation/manage/userInfo";
}
