package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.packet.Message;

/**
 * A card of a changed record: the body's "id" attribute is the record to open.
 */
public class ModifyMessageTypeProcessor extends MessageTypeProcessor{

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
		WQMessageUtils.setModifyId(xm, b.attributes.getAttributeValue("id"));
	}
}
