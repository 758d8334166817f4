/*
 * Opens ApprovalCommonFillActivity for a chosen approval.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.waiqing.model.IdAndName;

public class ApprovalUtils {
	
	public static void launchApprovalFillActivity(Activity activity,IdAndName approval){
		Intent intent = new Intent(activity, ApprovalCommonFillActivity.class);
		// The fill screen receives only the approval's id, under the extra key "templateId".
		intent.putExtra("templateId", approval.getId());
		activity.startActivity(intent);
	}
}
