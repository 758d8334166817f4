package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;

/**
 * A part of the IM service, made by an IMServicePlugin when the service starts.
 */
public abstract class IMBasePlugin {
	
	protected IMSystem				mIMService;
	protected AndroidEventManager	mEventManager = AndroidEventManager.getInstance();
	
	public void onAttachService(IMSystem service){
		mIMService = service;
	}
	
	/**
	 * A server event (kind, type ... attributes) that came with a message.
	 */
	public void onHandleMessageEvent(Chat chat,Message message,MessageEvent me){
	}
}
