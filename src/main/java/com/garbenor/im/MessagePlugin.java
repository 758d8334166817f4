package com.garbenor.im;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A message type of the app (approval, task, order ... cards): its config says how a received
 * message of its body type is read, what the chat screens add and what the recent chats show.
 * Making one registers it.
 */
public class MessagePlugin {
	
	private static final List<MessagePlugin> sPlugins = new ArrayList<MessagePlugin>();
	
	public static abstract class PluginConfig{
		
		protected int		mMessageType;
		protected String	mBodyType;
		
		public PluginConfig(int type){
			mMessageType = type;
		}
		
		public PluginConfig setBodyType(String bodyType){
			mBodyType = bodyType;
			return this;
		}
		
		public int getMessageType(){
			return mMessageType;
		}
		
		public String getBodyType(){
			return mBodyType;
		}
		
		public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity){
			return null;
		}
		
		public ContentProvider createRecentChatContentProvider(){
			return null;
		}
		
		public MessageTypeProcessor createMessageTypeProcessor(){
			return null;
		}
	}
	
	private final PluginConfig			mConfig;
	private final MessageTypeProcessor	mProcessor;
	private final ContentProvider		mContentProvider;
	
	public MessagePlugin(PluginConfig config){
		mConfig = config;
		mProcessor = config.createMessageTypeProcessor();
		mContentProvider = config.createRecentChatContentProvider();
		synchronized (sPlugins) {
			sPlugins.add(this);
		}
		XApplication.addManager(this);
	}
	
	public PluginConfig getConfig(){
		return mConfig;
	}
	
	public static List<MessagePlugin> getPlugins(){
		synchronized (sPlugins) {
			return new ArrayList<MessagePlugin>(sPlugins);
		}
	}
	
	public static ContentProvider getContentProvider(int messageType){
		for(MessagePlugin p : getPlugins()){
			if(p.mConfig.mMessageType == messageType && p.mContentProvider != null){
				return p.mContentProvider;
			}
		}
		return null;
	}
	
	/**
	 * The plugin whose body type the message's body names (its "type" attribute), or null.
	 */
	public static MessagePlugin findByBodyType(String bodyType){
		if(bodyType == null){
			return null;
		}
		for(MessagePlugin p : getPlugins()){
			if(bodyType.equals(p.mConfig.mBodyType)){
				return p;
			}
		}
		return null;
	}
	
	public MessageTypeProcessor getProcessor(){
		return mProcessor;
	}
}
