package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * The body's "json" attribute is kept as the message's JSON and handed to onHandleJson.
 */
public abstract class MessageTypeJsonProcessor extends MessageTypeProcessor{

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
		String json = b.attributes.getAttributeValue("json");
		if(json != null){
			WQMessageUtils.setJson(xm, json);
			onHandleJson(WUtils.safeToJsonObject(json), xm, m);
		}
	}
	
	public abstract void onHandleJson(JSONObject json,XMessage msg,Message smackMsg);
}
