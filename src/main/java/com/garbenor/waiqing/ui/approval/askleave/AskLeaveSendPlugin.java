package com.garbenor.waiqing.ui.approval.askleave;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class AskLeaveSendPlugin extends FunctionSendPlugin{

	public AskLeaveSendPlugin() {
		super("2", R.drawable.main2_icon_2);
	}

	/**
	 * Sending from chat opens the fill form.
	 */
	@Override
	public void onSend(ChatActivity activity) {
		startFillActivity(activity);
	}
}
