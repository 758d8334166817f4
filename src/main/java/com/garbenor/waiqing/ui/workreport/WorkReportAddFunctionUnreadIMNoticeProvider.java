package com.garbenor.waiqing.ui.workreport;

import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.AddFunctionUnreadIMNoticeProvider;

/**
 * A report added (daily_add, weekly_add, monthly_add) counts a new record of its function under the
 * given notice id; the phone is told while the push setting PushKey_WorkReportAdd is on.
 */
public class WorkReportAddFunctionUnreadIMNoticeProvider extends AddFunctionUnreadIMNoticeProvider{

	private String mNoticeId;

	public WorkReportAddFunctionUnreadIMNoticeProvider(String funId, String noticeId) {
		super(funId);
		mNoticeId = noticeId;
	}

	@Override
	public void onHandleIMNotice(IMNotice notice, boolean hasRead) {
		if(!hasRead){
			WQApplication.addFunctionSubUnread(mFunId, mNoticeId, 
					IMConfigManager.getInstance().isNotify(WorkReportFunctionConfiguration.PushKey_WorkReportAdd, true));
		}
	}
}
