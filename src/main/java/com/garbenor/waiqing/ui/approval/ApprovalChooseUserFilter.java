/*
 * Rejects choosing the report user when picking approvers, and shows a toast for every refusal. A
 * user must first pass the parent filter; if no report uid was set, the local user is used and
 * kept from then on, so choosing yourself is refused with its own message.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.IdsChooseUserFilter;
import com.garbenor.waiqing_core.R;

public class ApprovalChooseUserFilter extends IdsChooseUserFilter{
	
	private static final long serialVersionUID = 1L;
	private String mReportUid;
	
	public ApprovalChooseUserFilter setReportUid(String uid){
		mReportUid = uid;
		return this;
	}
	
	@Override
	public boolean canChoose(BaseUser user) {
		if (super.canChoose(user)) {
			if (TextUtils.isEmpty(mReportUid)) {
				mReportUid = IMKernel.getLocalUser();
			}
			if (TextUtils.equals(mReportUid, user.getId())) {
				if (IMKernel.isLocalUser(user.getId())) {
					ToastManager.getInstance().show(R.string.toast_cannot_choose_self);
				}else{
					ToastManager.getInstance().show(R.string.toast_cannot_choose_reportuser);
				}
				return false;
			}
			return true;
		}else{
			ToastManager.getInstance().show(R.string.approval_toast_choose_report);
		}
		return false;
	}

}
