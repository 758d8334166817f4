package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class ApplyFeesSendPlugin extends FunctionSendPlugin{

	public ApplyFeesSendPlugin() {
		super("6", R.drawable.main2_icon_6);
	}

	/**
	 * Sending from chat opens the fill form.
	 */
	@Override
	public void onSend(ChatActivity activity) {
		startFillActivity(activity);
	}
}
