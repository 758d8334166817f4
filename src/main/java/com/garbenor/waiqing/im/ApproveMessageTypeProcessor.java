package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;

/**
 * An approval result card: the body's "json" attribute is kept as the message's JSON, and its
 * agreement as the agreed flag.
 */
public class ApproveMessageTypeProcessor extends MessageTypeProcessor{

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
		String json = b.attributes.getAttributeValue("json");
		if(json != null){
			WQMessageUtils.setJson(xm, json);
			WQMessageUtils.setApplyAgreed(xm, new ApproveMessageJson(WUtils.safeToJsonObject(json)).agree);
		}
	}
}
