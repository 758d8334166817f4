/*
 * Server paths for custom approvals: add, delete, list, detail, approve and search, all under
 * /approve/diyapprove.
 */
package com.garbenor.waiqing.ui.approval.common;

public class ApprovalUrls {
	public static final String CommonAdd = "/approve/diyapprove/add";
	public static final String CommonDelete = "/approve/diyapprove/del";
	public static final String CommonList = "/approve/diyapprove/list";
	public static final String CommonDetail = "/approve/diyapprove/info";
	public static final String CommonApprove = "/approve/diyapprove/approve";
	/**
	 * ApprovalCommonSearchActivity.getUrl returns this as its search URL.
	 */
	public static final String CommonSerach = "/approve/diyapprove/search";
}
