/*
 * Turns "track_lost_notice" IM notices into stored MissRemind records and a synthetic chat message
 * under the fixed conversation id "missremind", so all reminders appear as one recent-chat entry.
 * The singleton's constructor registers that id, its avatar and this object as the message-notify
 * provider. The class also acts as a notification-settings plugin and as the recent-chat launcher
 * that opens MissRemindActivity. Per-user unread tags control whether a new message counts as
 * unread until clearUnread removes them.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

/**定位异常提醒
 */
public class MissRemindManager implements IMNoticePlugin,FunctionMessageNotifyUIPlugin
,RecentChatLaunchPlugin,XMessageRecentChatProvider.MessageNotifyProvider{
	
	/**
	 * Created eagerly, so the constructor's registrations run as soon as the class is first
	 * loaded.
	 */
	static MissRemindManager instance = new MissRemindManager();
	
	private static final String MissRemindPushKey = "push_location_err";
	private static final String MissRemindType = "track_lost_notice";
	
	public static final String MissRemindId = "missremind";
	
	public static MissRemindManager getInstance(){
		return instance;
	}
	
	private MissRemindManager(){
		RecentChatManager.getInstance().registerConstantId(MissRemindId);
		LocalAvatar.registerAvatarResId(MissRemindId, R.drawable.default2_avatar_offline);
		XMessageRecentChatProvider.registerMessageNotifyProvider(MissRemindId, this);
	}

	@Override
	public void onHandleIMNotice(IMNotice notice) {
		// A notice is handled only when its type matches and the user has not turned off the
		// "push_location_err" setting, which defaults to on.
		if(MissRemindType.equals(notice.mType)
			&& IMConfigManager.getInstance().isNotify(MissRemindPushKey, true)){
			try {
				// Any JSON parse or database failure lands in the catch, and that notice is
				// dropped without posting a message.
				MissRemind missRemind = JsonParseUtils.buildObject(MissRemind.class, new JSONObject(notice.mContent));
				
				XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
				xm.setUserId(MissRemindId);
				xm.setUserName(WUtils.getString(R.string.locus_notice_location_error));
				xm.setContent(missRemind.name+","+getTimeShow(missRemind.time)+missRemind.content);
				xm.setSendTime(missRemind.time * 1000);
				// The message counts as read if an unread tag already exists for this uid. So only
				// the first notice per user since the last clearUnread is unread; later ones from
				// the same uid arrive already read.
				xm.setReaded(XDB.getInstance().readById(missRemind.uid, MissRemaindUnreadTag.class, true) != null);
				if(!xm.isReaded()){
					XDB.getInstance().updateOrInsert(new MissRemaindUnreadTag(missRemind.uid), true);
				}
				// The id is the notice time formatted as a date-time string. Two notices in the
				// same second share an id, and updateOrInsert keeps only the later one.
				missRemind.setId(DateFormatUtils.formatBarsYMdHms(missRemind.time));
				XDB.getInstance().updateOrInsert(missRemind, true);
				// Posting HandleRecentChat updates the recent-chat entry and makes an open
				// MissRemindActivity reload.
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same today/yesterday logic as the list screen, but older dates show only month and day.
	 */
	private String getTimeShow(long time){
		long timeMS = time * 1000;
		if(DateUtils.isToday(timeMS))
			return WUtils.getString(R.string.today) + DateFormatUtils.format(time, DateFormatUtils.getHm());
		else if(DateUtils.isYestoday(timeMS))
			return WUtils.getString(R.string.yesterday) + DateFormatUtils.format(time, DateFormatUtils.getHm());
		else
			return DateFormatUtils.format(time, DateFormatUtils.getBarsMd());
	}
	
	public static class MissRemind extends IDObject{
		
		private static final long serialVersionUID = 1L;
		public String uid;
		public String avatar;
		public String name;
		public String dept_name;
		public String content;
		//time 是秒值
		public long time;
		/**
		 * Starts false for new notices; MissRemindActivity sets it after a successful track view
		 * and saves it.
		 */
		public boolean read_status;
		
		public MissRemind(String id) {
			super(id);
		}
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
		// Adds the on/off switch for this reminder's push key to the notification settings screen,
		// with sort position 35.
		builder.addInfoItem(MissRemindPushKey,R.string.locus_receive_offline_warning_msg).setSortKey(35);
	}

	@Override
	public boolean isNotify(XMessage from) {
		// The message itself is ignored; only the global reminder setting decides.
		return IMConfigManager.getInstance().isNotify(MissRemindPushKey,true);
	}

	@Override
	public boolean onLaunchRecentChat(BaseActivity activity, RecentChat recentChat) {
		if(MissRemindId.equals(recentChat.getId())){
			SystemUtils.launchActivity(activity, MissRemindActivity.class);
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * The recent-chat unread count is cleared on the calling thread. All tags are deleted in the
	 * background, so the next notice from any user counts as unread again.
	 */
	public void clearUnread(){
		RecentChatManager.getInstance().clearUnreadMessageCount(MissRemindId);
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().deleteAll(MissRemaindUnreadTag.class, true);
			}
		});
	}
	
	/**
	 * Marker row whose id is a user's uid; its presence means that user already has an unread
	 * reminder.
	 */
	private static class MissRemaindUnreadTag extends IDObject{
		
		private static final long serialVersionUID = 1L;

		public MissRemaindUnreadTag(String id) {
			super(id);
		}
	}
}
