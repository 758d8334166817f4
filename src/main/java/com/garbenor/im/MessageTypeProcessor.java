package com.garbenor.im;

import org.jivesoftware.smack.packet.Message;

/**
 * Reads the app's data of a received message of its plugin's body type into the XMessage.
 */
public abstract class MessageTypeProcessor {
	
	public void onParseReceiveAttribute(XMessage xm,Message m,Message.Body b){
	}
}
