package com.garbenor.waiqing.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.AddressBookTopItemPlugin;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class NoticeBulletinManager implements IMNoticePlugin,RecentChatLaunchPlugin,
		SyncRecentChatManager.SyncConstantIdNameProvider,
		AddressBookTopItemPlugin{

	/**
	 * The same string is both the notice type matched and the constant recent-chat id.
	 */
	static final String Notice_Bulletin = "bulletin";
	public static final String Id = Notice_Bulletin;
	
	static{
		// One instance is registered when the class loads. Each construction re-registers the
		// constant id and avatar.
		XApplication.addManager(new NoticeBulletinManager());
	}
	
	public NoticeBulletinManager(){
		RecentChatManager.getInstance().registerConstantId(Id);
		LocalAvatar.registerAvatarResId(Id, R.drawable.default2_avatar_notice);
	}
	
	@Override
	public void onHandleIMNotice(IMNotice notice) {
		// Only bulletin notices are turned into a recent-chat message under the constant id; other
		// types are ignored here.
		if(Notice_Bulletin.equals(notice.mType)){
			XMessage xMessage = IMGlobalSetting.msgFactory.createXMessage(
					XMessage.buildMessageId(), -1);
			xMessage.setUserId(Id);
			xMessage.setUserName(WUtils.getString(R.string.notice_bulletin));
			xMessage.setContent(notice.mContent);
			xMessage.setSendTime(notice.mTime);
			AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xMessage);
		}
		
	}

	@Override
	public InternalAddressBooksActivity.Plugin onCreateAddressBookPluginItem(BaseActivity activity) {
		return new InternalAddressBooksActivity.Plugin(R.drawable.default2_avatar_notice, activity.getString(R.string.notice_bulletin));
	}

	@Override
	public void onAddressBookPluginClicked(BaseActivity activity, InternalAddressBooksActivity.Plugin plugin) {
		SystemUtils.launchActivity(activity, NoticeBulletinActivity.class);
	}

	@Override
	public boolean accept(String id) {
		return Id.equals(id);
	}

	@Override
	public String getName() {
		return XApplication.getApplication().getString(R.string.notice_bulletin);
	}

	@Override
	public boolean onLaunchRecentChat(BaseActivity activity, RecentChat recentChat) {
		// Handles only its own id. It returns false otherwise, so other launch plugins get the
		// chat.
		if(Id.equals(recentChat.getId())){
			SystemUtils.launchActivity(activity, NoticeBulletinActivity.class);
			return true;
		}
		return false;
	}

}
