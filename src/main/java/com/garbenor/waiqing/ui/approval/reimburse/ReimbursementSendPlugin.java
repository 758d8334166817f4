/*
 * A chat send button built with id "7" and an icon; when pressed, it calls startFillActivity with
 * the chat activity.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class ReimbursementSendPlugin extends FunctionSendPlugin{
	
	public ReimbursementSendPlugin() {
		super("7", R.drawable.main2_icon_7);
	}
	
	@Override
	public void onSend(ChatActivity ca) {
		startFillActivity(ca);
	}
}
