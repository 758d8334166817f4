package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.packet.Message;

/**
 * An apply card: the body's attributes (id, status, verify, applyinfo, typename) and text make
 * the message's MessageApplyItem.
 */
public class ApplyMessageTypeProcessor extends MessageTypeProcessor{

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
		MessageApplyItem item = onCreateMessageApplyItem(xm, m, b);
		if(item != null){
			WQMessageUtils.setMessageApplyItem(xm, item);
		}
	}
	
	public MessageApplyItem onCreateMessageApplyItem(XMessage xmsg,Message msg,Message.Body body){
		return new MessageApplyItem(body.attributes.getAttributeValue("id"),
				body.attributes.getAttributeValue("status"),
				body.attributes.getAttributeValue("verify"),
				body.attributes.getAttributeValue("applyinfo"),
				body.attributes.getAttributeValue("typename"),
				body.getMessage());
	}
}
