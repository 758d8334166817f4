/*
 * Adds support for client-verification chat messages to the chat screen: it supplies a processor
 * for the message type, adds left and right view providers for the bubbles, and decides what
 * opening such a message does. Opening a message reads the client's id and name from the message's
 * attached property set and opens the client detail screen.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.im.PropertysMessageTypeProcessor;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;

public class ClientManageMessagePluginConfig extends FunMessagePluginConfig{

	public ClientManageMessagePluginConfig(int funId,String messageType,String body_type) {
		super(funId, messageType);
		setBodyType(body_type);
	}
	
	public String getBodyType() {
		return "clientverifylink";
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new PropertysMessageTypeProcessor();
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// Both providers are registered for the same message type, so incoming and outgoing
		// bubbles are both drawn.
		adapter.addIMMessageViewProvider(new ClientManageViewLeftProvider(mMessageType));
        adapter.addIMMessageViewProvider(new ClientManageViewRightProvider(mMessageType));
	}
	
	@Override
	public String getContent(Context context, XMessage msg) {
		return msg.getContent();
	}
	
	@Override
	public void onOpenMessage(XMessage msg, ChatActivity a) {
		try {
			// Any failure here, such as an attached object that is not a Propertys, is printed and
			// swallowed, so opening the message then does nothing.
			Propertys propertys = (Propertys) msg.getExtObj();
			ClientManageUtils.launchDetailActivity(a, mFunId, propertys.getStringValue("cli_id"), propertys.getStringValue("cli_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
