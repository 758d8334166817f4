/*
 * Connects the "dynamic" notice channel to the IM layer. Loading the class runs the static block,
 * which creates the only instance through the private constructor. That constructor registers the
 * fixed recent-chat id, its default chat, its avatar and its notify provider. Incoming notices of
 * the matching type become XMessages posted through HandleRecentChat, opening that recent chat
 * launches NoticeDynamicActivity, and a settings switch under "push_dynamic" controls
 * notifications.
 */
package com.garbenor.waiqing.dynamic;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.DefaultRecentChatCreator;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.SyncRecentChatManager;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.utils.WUtils;

public class NoticeDynamicManager implements IMNoticePlugin,
									RecentChatLaunchPlugin,
									SyncRecentChatManager.SyncConstantIdNameProvider,
									DefaultRecentChatCreator,
									FunctionMessageNotifyUIPlugin,
									XMessageRecentChatProvider.MessageNotifyProvider{
    
	public static final String Notice_Dynamic = "dynamic";
	public final static String Id = "dynamic";
	public final static String PushKey_Dynamic = "push_dynamic";
	
	private NoticeDynamicManager(){
		RecentChatManager.getInstance().registerConstantId(Id);
		RecentChatManager.getInstance().registerDefaultLoadRecentChat(Id, this);
		LocalAvatar.registerAvatarResId(Id, R.drawable.default_avatar_xiaobu);
		XMessageRecentChatProvider.registerMessageNotifyProvider(Id, this);
	}

	@Override
	public void onHandleIMNotice(IMNotice im) {
		// Notice_Dynamic is matched against the notice type, while Id is the recent-chat user id.
		// Both hold "dynamic".
		if(Notice_Dynamic.equals(im.mType)){
			XMessage msg = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
			msg.setUserId(Id);
			msg.setUserName(WUtils.getString(R.string.notice_dynamic));
			msg.setContent(im.mContent);
			msg.setSendTime(im.mTime);
			
			// Every dynamic notice is filed under the same fixed user id, so all of them land in
			// one recent chat with the notice's content and time.
			AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, msg);
		}
	}
	
	@Override
	public boolean accept(String userId) {
		return Id.equals(userId);
	}
	
	@Override
	public String getName() {
		return XApplication.getApplication().getString(R.string.notice_dynamic);
	}

	@Override
	public boolean onLaunchRecentChat(BaseActivity activity, RecentChat recentChat) {
		// Any other id returns false and is not handled here.
		if(Id.equals(recentChat.getId())){
			SystemUtils.launchActivity(activity, NoticeDynamicActivity.class);
			return true;
		}
		return false;
	}
	
	@Override
	public RecentChat createDefaultRecentChat(String id) {
		RecentChat rc = new RecentChat(id);
		rc.setName(WUtils.getString(R.string.notice_dynamic));
		rc.setTime(XApplication.getFixSystemTime());
		return rc;
	}
	
	static{
		XApplication.addManager(new NoticeDynamicManager());
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder notifyUIBuilder) {
		notifyUIBuilder.addInfoItem(PushKey_Dynamic, R.string.notify_dynamic_push)
		.setSortKey(50);
	}

	@Override
	public boolean isNotify(XMessage msg) {
		// The message itself is not consulted. The "push_dynamic" setting, on by default, decides
		// for every dynamic message.
		return IMConfigManager.getInstance().isNotify(PushKey_Dynamic, true);
	}
	
}
