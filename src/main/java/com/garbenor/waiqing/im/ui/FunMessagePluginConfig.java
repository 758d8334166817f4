/*
 * Base message-plugin config that ties one message type to a function id. It registers itself as
 * the chat's opener for that type and acts as its own recent-chat content provider. It builds
 * preview text from the function name plus a suffix that subclasses may supply.
 */
package com.garbenor.waiqing.im.ui;

import android.app.Activity;
import android.content.Context;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;

public abstract class FunMessagePluginConfig extends MessagePlugin.PluginConfig implements ContentProvider,ChatActivity.MessageOpener,ChatActivity.AddMessageViewProviderPlugin{
	
	protected String mFunId;
	
	public FunMessagePluginConfig(int type,String funId) {
		super(type);
		mFunId = funId;
	}

	@Override
	public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity) {
		// Registers as opener for mMessageType and returns itself as the activity plugin.
		activity.registerMessageOpener(mMessageType, this);
		return this;
	}
	
	public void launchDetailActivity(Activity activity,String id){
		FunUtils.launchDetailActivity(activity, mFunId, id);
	}
	
	@Override
	public String getContent(Context context, XMessage message) {
		// For example, a function named "Leave" with the default empty suffix gives "[Leave]".
		return "["+getContentPrefix()+"]"+getContentSuffix(message);
	}
	
	public String getContentPrefix(){
		return FunUtils.getFunName(mFunId,null);
	}
	
	/**
	 * Helper for subclass suffixes that gives "typeContent,applyInfo", or an empty string when the
	 * message carries no apply item.
	 */
	public String getSimpleContentSuffix(XMessage message){
		MessageApplyItem messageApplyItem = WQMessageUtils.getMessageApplyItem(message);
		String content = "";
		if(messageApplyItem != null){
			content = messageApplyItem.mTypeContent+","+messageApplyItem.mApplyInfo;
		}
		return content;
	}
	
	@Override
	public ContentProvider createRecentChatContentProvider() {
		return this;
	}
	
	public String getContentSuffix(XMessage message){
		return "";
	};

}
