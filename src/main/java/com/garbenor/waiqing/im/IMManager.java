package com.garbenor.waiqing.im;

import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.module.IMServicePlugin;
import com.garbenor.im.AllAcceptPacketFilter;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMSystem;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.view.UnreadNumberView;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.im.ui.activity.WQRecentChatActivity;
import com.garbenor.waiqing.ui.LauncherUnreadManager;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Registers the avoid-disturb list runner, provides the message tab and launcher unread count, and
 * creates the roster plugin.
 */
public class IMManager implements IMServicePlugin,MainActivityTabPlugin,LauncherUnreadManager.LauncherUnreadCountPlugin{
	
	public static final String IM_LookOrgGroupMember = "get_og_member";
	public static final String IM_OrgGroupChanged = "op_changed";
	
	/**
	 * The notify manager is told which event code fetches the avoid-disturb list. The listener
	 * refreshes the launcher badge on every unread-count change.
	 */
	public IMManager(){
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetAvoidDisturbList,
				new SimpleGetListRunner(URLUtils.GetAvoidDisturbList, AvoidDisturb.class));
		MessageNotifyManager.getInstance().setGetAvoidDisturbEventCode(URLUtils.GetAvoidDisturbList);
		AndroidEventManager.getInstance().addEventListener(EventCode.UnreadMessageCountChanged,
				new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				LauncherUnreadManager.getInstance().UpdateUnreadCount();
			}
		});
	}

	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		activity.registerPlugin(new MainActivityPlugin());
        return new MainTabInfo(WQRecentChatActivity.class, activity.getString(R.string.message), 
        		R.drawable.selector_tab_msg, 30);
	}
	
	/**
	 * Shows the unread count as a badge on the recent-chat tab.
	 */
	private static class MainActivityPlugin implements MainActivity.MainTabLoadFinishPlugin,EventManager.OnEventListener{

		private UnreadNumberView mTextViewUnread;
		
		@Override
		public void onMainTabLoadFinish(MainActivity activity) {
			mTextViewUnread = activity.addUnreadNumberView(activity.getTabIndex(WQRecentChatActivity.class));
			// Only when the tab has a badge view; it starts hidden and is refreshed through
			// UnreadMessageCountChanged after the recent-chat data loads.
			if(mTextViewUnread != null){
				mTextViewUnread.setVisibility(View.GONE);
				activity.addAddManageEventCode(EventCode.UnreadMessageCountChanged, this);
				RecentChatManager.getInstance().asyncLoadDataNotify();
			}
		}
		
		@Override
		public void onEventRunEnd(Event event) {
			if(event.getEventCode() == EventCode.UnreadMessageCountChanged){
				updateUnreadMessageNumberView();
			}
		}
		
		/**
		 * mTextViewUnread is non-null here, because this listener is only registered after that
		 * check passes.
		 */
		protected void updateUnreadMessageNumberView(){
			int n = RecentChatManager.getInstance().getUnreadMessageTotalCount();
			if(n > 0){
				mTextViewUnread.setVisibility(View.VISIBLE);
				mTextViewUnread.setText(String.valueOf(n));
			}else{
				mTextViewUnread.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public int getLauncherUnreadCount() {
		return RecentChatManager.getInstance().getUnreadMessageTotalCount();
	}
	
	@Override
	public IMBasePlugin createIMPlugin() {
		return new WQRosterServiceAppPlugin();
	}
	
	/**
	 * Keeps the org-group list taken from the first roster packet and serves it as the friend
	 * list.
	 */
	private static class WQRosterServiceAppPlugin extends RosterServicePlugin implements IMSystem.OnPreConnectPlugin{

		private List<IMContact> mOrgGroups = new ArrayList<IMContact>();
		
		@Override
		public void onAttachService(IMSystem service) {
			super.onAttachService(service);
			service.managerRegisterRunner(IM_LookOrgGroupMember, new LookOrgGroupMemberRunner());
		}
		
		@Override
		public void onPreConnect(Connection connection) {
			// Registered before connecting with an accept-all filter. It removes itself after the
			// first RosterPacket, so later roster packets never replace the list.
			mIMService.getConnection().addPacketListener(new PacketListener() {
				
				@Override
				public void processPacket(Packet packet) {
					if(packet instanceof RosterPacket){
						RosterPacket rosterPacket = (RosterPacket)packet;
						// The list is rebuilt from scratch. Group entries are skipped and ids are
						// stored without the suffix.
						mOrgGroups.clear();
						IMContact item;
						for(RosterPacket.Item rosterItem : rosterPacket.getRosterItems()){
							if(rosterItem.isGroup()){
								continue;
							}
							item = new IMContact(mIMService.removeSuffix(rosterItem.getUser()),rosterItem.getName());
							mOrgGroups.add(item);
						}
						mIMService.getConnection().removePacketListener(this);
					}
				}
			}, AllAcceptPacketFilter.getInstance());
		}
		
		@Override
		public void onHandleMessageEvent(Chat chat, Message message,
				MessageEvent me) {
			// The kinds "notmember", "notexist" and "orgoff" each put a local system message into
			// that group's chat and drop the group from the list. Any other kind goes to super.
			String kind = me.mAttris.getAttributeValue("kind");
			XMessage xMsg;
			if("notmember".equals(kind)){
				xMsg = mIMService.onCreateXMessage(XMessage.buildMessageId(), 10);
				xMsg.setContent(mIMService.getString(R.string.message_not_member));
				xMsg.setFromType(3);
				xMsg.setGroupId(mIMService.removeSuffix(chat.getParticipant()));
				xMsg.setGroupName(message.attributes.getAttributeValue("nick"));
				xMsg.setSendTime(mIMService.parseMessageSendTime(message));
				mIMService.onReceiveMessage(xMsg);
				
				removeOrgGroup(xMsg.getGroupId());
				return;
			}
			if("notexist".equals(kind)){
				xMsg = mIMService.onCreateXMessage(XMessage.buildMessageId(), 10);
				xMsg.setContent(mIMService.getString(R.string.message_not_group));
				xMsg.setFromType(3);
				xMsg.setGroupId(mIMService.removeSuffix(chat.getParticipant()));
				xMsg.setGroupName(message.attributes.getAttributeValue("nick"));
				xMsg.setSendTime(mIMService.parseMessageSendTime(message));
				mIMService.onReceiveMessage(xMsg);
				removeOrgGroup(xMsg.getGroupId());
				return;
			}
			if("orgoff".equals(kind)){
				xMsg = mIMService.onCreateXMessage(XMessage.buildMessageId(), 10);
				xMsg.setContent(mIMService.getString(R.string.message_org_off));
				xMsg.setFromType(3);
				xMsg.setGroupId(mIMService.removeSuffix(chat.getParticipant()));
				xMsg.setGroupName(message.attributes.getAttributeValue("nick"));
				xMsg.setSendTime(mIMService.parseMessageSendTime(message));
				mIMService.onReceiveMessage(xMsg);
				removeOrgGroup(xMsg.getGroupId());
				return;
			}
			super.onHandleMessageEvent(chat, message, me);
		}
		
		/**
		 * Removes the first match and breaks at once. Continuing the for-each after remove would
		 * throw ConcurrentModificationException. The change event fires only if a group was found.
		 */
		private void removeOrgGroup(String groupId){
			for(IMContact contact:mOrgGroups){
				if(contact.getId().equals(groupId)){
					mOrgGroups.remove(contact);
					mEventManager.runEvent(IMManager.IM_OrgGroupChanged, Collections.unmodifiableCollection(mOrgGroups));
					break;
				}
			}
		}
		
		@Override
		public Collection<IMContact> getFriends() {
			// A read-only view, not a copy, so it reflects later changes to the list.
			return Collections.unmodifiableCollection(mOrgGroups);
		}

		@Override
		protected void onFriendListChanged() {
			mEventManager.runEvent(IM_FriendListChanged, 
					Collections.unmodifiableCollection(mOrgGroups));
		}
		
		/**
		 * Param 0 is the group id without suffix. Sends a disco-items query and returns the
		 * members as a list of OrgGroupMember.
		 */
		private class LookOrgGroupMemberRunner extends IMSystem.IMEventRunner{

			public LookOrgGroupMemberRunner(){
				// IMEventRunner is an inner class of IMSystem and needs the service as its enclosing instance
				WQRosterServiceAppPlugin.this.mIMService.super();
			}

			@Override
			protected boolean onExecute(Event event) throws Exception {
				String to = (String)event.getParamAtIndex(0);
				DiscoverItems items = new DiscoverItems();
				items.setTo(mIMService.addSuffixDiscussionJid(to));
				// The collector is created before sending, so the reply cannot arrive before it is
				// listening.
				PacketCollector pc = mIMService.getConnection().createPacketCollector(new PacketIDFilter(items
        				.getPacketID()));
				managePacketCollector(pc);
				mIMService.getConnection().sendPacket(items);
				// Blocks for up to the reply timeout.
				items = (DiscoverItems)pc.nextResult(SmackConfiguration.getPacketReplyTimeout());
				mIMService.checkResultIQ(items);
				Iterator<DiscoverItems.Item> itemIterator = items.getItems();
				List<OrgGroupMember> list = new ArrayList<OrgGroupMember>();
				while(itemIterator.hasNext()){
					DiscoverItems.Item item = itemIterator.next();
					OrgGroupMember member = new OrgGroupMember(mIMService.removeSuffix(item.getEntityID()),item.getName());
					list.add(member);
				}
				event.addReturnParam(list);
				return true;
			}
			
		}
		
	}

}
