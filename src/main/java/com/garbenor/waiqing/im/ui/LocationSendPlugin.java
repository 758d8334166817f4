/*
 * Send plugin for sharing a location. onSend opens SendMyLocationActivity for a result; when it
 * returns, a location message is built from the returned coordinates and place text and sent.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.im.ui.activity.SendMyLocationActivity;
import com.garbenor.waiqing_core.R;

public class LocationSendPlugin extends SendPlugin{

	public LocationSendPlugin() {
		super(XApplication.getApplication().getString(R.string.location), R.drawable.main2_icon_chat_location);
	}
	
	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	public void onSend(ChatActivity activity) {
		SendMyLocationActivity.launchForResult(activity, getRequestCode());
	}
	
	@Override
	protected void onActivityResult(ChatActivity activity, Intent data) {
		super.onActivityResult(activity, data);
		// Missing coordinate extras default to 0.0, and a missing location text gives null
		// content.
		double lng = data.getDoubleExtra("lng", 0);
		double lat = data.getDoubleExtra("lat", 0);
		String location = data.getStringExtra("location");
		// 6 is the location message type
		XMessage message = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 6);
		// setLocation takes latitude first, the reverse of the order the extras are read.
		message.setLocation(lat, lng);
		message.setContent(location);
		activity.requestSendMessage(message, true);
	}

}
