package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;

/**
 * The body's "json" attribute becomes the message's Propertys (ext object).
 */
public class PropertysMessageTypeProcessor extends MessageTypeProcessor{

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
		String json = b.attributes.getAttributeValue("json");
		if(json != null){
			xm.setExtObj(new Propertys(WUtils.safeToJsonObject(json)));
		}
	}
}
