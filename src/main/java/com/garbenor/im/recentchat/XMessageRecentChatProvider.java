package com.garbenor.im.recentchat;

import android.content.Context;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.library.R;

import java.util.HashMap;
import java.util.Map;

/**
 * What a message shows in the recent chats (the text of its type, or its plugin's content), and
 * whether it raises a notification: a provider registered for the other side decides, else the
 * new-message switch.
 */
public class XMessageRecentChatProvider {
	
	public interface MessageNotifyProvider{
		public boolean isNotify(XMessage message);
	}
	
	private static final Map<String, MessageNotifyProvider> sNotifyProviders = new HashMap<String, MessageNotifyProvider>();
	
	public static synchronized void registerMessageNotifyProvider(String id,MessageNotifyProvider provider){
		sNotifyProviders.put(id, provider);
	}
	
	static String getContent(XMessage message){
		Context context = XApplication.getApplication();
		ContentProvider cp = MessagePlugin.getContentProvider(message.getType());
		if(cp != null){
			return cp.getContent(context, message);
		}
		switch(message.getType()){
		case XMessage.TYPE_VOICE:
			return "[" + context.getString(R.string.voice) + "]";
		case XMessage.TYPE_PHOTO:
			return "[" + context.getString(R.string.photo) + "]";
		case XMessage.TYPE_VIDEO:
			return "[" + context.getString(R.string.video) + "]";
		case XMessage.TYPE_FILE:
			return "[" + context.getString(R.string.file) + "]";
		case XMessage.TYPE_LOCATION:
			return "[" + context.getString(R.string.location) + "]";
		default:
			return message.getContent();
		}
	}
	
	static void notifyIfNeed(XMessage message){
		if(message.isFromSelf() || message.isReaded()){
			return;
		}
		MessageNotifyProvider provider;
		synchronized (XMessageRecentChatProvider.class) {
			provider = sNotifyProviders.get(message.getOtherSideId());
		}
		boolean notify = provider == null ? IMConfigManager.getInstance().isReceiveNewMessageNotify() : provider.isNotify(message);
		if(notify){
			MessageNotifyManager.getInstance().notifyMessage(message);
		}
	}
}
