/*
 * Holds the approval status codes as strings and turns a code into its localized label.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ApprovalUtils {
    public static final String Status_Agree = "1";
    public static final String Status_Wait_Approval = "2";
    public static final String Status_DisAgree = "3";
    public static final String Status_Approvaling = "4";
    
	/**
	 * Returns WUtils.getFunId for the activity unchanged.
	 */
	public static String getDefaultNextApproverId(Activity act){
		return WUtils.getFunId(act);
    }
	
	/**
	 * Compares with the constant first, so null is accepted; any code outside 1 to 4, or null,
	 * yields null rather than a label.
	 */
	public static String formatStatus(String status){
		String statusString;
		if(ApprovalUtils.Status_Agree.equals(status)){
			statusString = WUtils.getString(R.string.approval_agree);
		}else if(ApprovalUtils.Status_Wait_Approval.equals(status)){
			statusString = WUtils.getString(R.string.approval_wait_approval);
		}else if(ApprovalUtils.Status_DisAgree.equals(status)){
			statusString = WUtils.getString(R.string.approval_disagree);
		}else if(ApprovalUtils.Status_Approvaling.equals(status)){
			statusString = WUtils.getString(R.string.approval_approvaling);
		}else{
			statusString = null;
		}
		return statusString;
	}
}
