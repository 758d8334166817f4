/*
 * Chat send action for the travel function that opens its fill screen when used, built with id "3"
 * and an icon.
 */
package com.garbenor.waiqing.ui.approval.travel;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class TravelSendPlugin extends FunctionSendPlugin {

    public TravelSendPlugin() {
        super("3", R.drawable.main2_icon_3);
    }

    @Override
    public void onSend(ChatActivity activity) {
        startFillActivity(activity);
    }

}
