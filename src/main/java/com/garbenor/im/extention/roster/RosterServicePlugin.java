package com.garbenor.im.extention.roster;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatEditCallback;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * The user's group chats (kept in the user's database; a group is learnt from its first message
 * or from sending to it) and friends. While the IM service runs, it also renames, quits and
 * deletes groups; the groups are entered when the connection logs in. A group's name follows its
 * room's subject (sent on each entry), and a group whose room is destroyed (heard while in it, or
 * refused as gone on entry) is dropped with its recent chat.
 */
public class RosterServicePlugin extends IMBasePlugin{
	
	public static final int IM_GroupChatListChanged	= EventCode.generateEventCode();
	public static final int IM_FriendListChanged	= EventCode.generateEventCode();
	public static final int IM_ChangeGroupChatName	= EventCode.generateEventCode();
	public static final int IM_DeleteGroupChat		= EventCode.generateEventCode();
	public static final int IM_QuitGroupChat		= EventCode.generateEventCode();
	
	private static RosterServicePlugin sInterface = new RosterServicePlugin();
	
	public static RosterServicePlugin getInterface(){
		return sInterface;
	}
	
	public RosterServicePlugin(){
		AndroidEventManager.getInstance().addEventListener(EventCode.HandleRecentChat, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				XMessage m = (XMessage) event.getParamAtIndex(0);
				if(m != null && m.getFromType() == ActivityType.GroupChat && m.getGroupId() != null){
					IMGroup group = getGroup(m.getGroupId());
					if(group == null){
						group = new IMGroup(m.getGroupId(), m.getGroupName());
						group.setMemberRole(m.getUserId(), "0");
						saveGroup(group);
					}else if(m.getUserId() != null && group.getMemberRole(m.getUserId()) == null){
						group.setMemberRole(m.getUserId(), "0");
						saveGroup(group);
					}
				}
			}
		});
	}
	
	@Override
	public void onAttachService(IMSystem service) {
		super.onAttachService(service);
		sInterface = this;
		service.managerRegisterRunner(IM_ChangeGroupChatName, new GroupRunner(){
			@Override
			protected void onGroup(IMGroup group, Event event) {
				String name = (String) event.getParamAtIndex(1);
				Message m = new Message(getRoom(group.getId()), Message.Type.groupchat);
				m.setSubject(name);
				mIMService.getConnection().sendPacket(m);
				renameGroup(group, name);
			}
		});
		// its maker dissolves it: the room is destroyed for every member (who hears of it in the room, or at his next entry)
		service.managerRegisterRunner(IM_DeleteGroupChat, new GroupRunner(){
			@Override
			protected void onGroup(IMGroup group, Event event) throws Exception{
				MUCOwner destroy = new MUCOwner();
				destroy.setType(IQ.Type.SET);
				destroy.setTo(getRoom(group.getId()));
				destroy.setDestroy(new MUCOwner.Destroy());
				PacketCollector pc = mIMService.getConnection().createPacketCollector(new PacketIDFilter(destroy.getPacketID()));
				try{
					mIMService.getConnection().sendPacket(destroy);
					mIMService.checkResultIQ((IQ) pc.nextResult(SmackConfiguration.getPacketReplyTimeout()));
				}finally{
					pc.cancel();
				}
				removeGroup(group.getId());
			}
		});
		service.managerRegisterRunner(IM_QuitGroupChat, new GroupRunner(){
			@Override
			protected void onGroup(IMGroup group, Event event) {
				Presence p = new Presence(Presence.Type.unavailable);
				p.setTo(getRoom(group.getId()) + "/" + IMKernel.getLocalUser());
				mIMService.getConnection().sendPacket(p);
				XDB.getInstance().delete(group.getId(), IMGroup.class, true);
				notifyGroupsChanged();
			}
		});
	}
	
	/**
	 * A presence or message of the connection (IMSystem): from a group's room, its destroying
	 * (or a refused entry: gone) drops the group, a subject renames it.
	 */
	public void onRoomPacket(Packet packet) {
		String from = packet.getFrom();
		if(from == null || !from.contains(IMSystem.GROUP_FLAG)){
			return;
		}
		if(packet instanceof Presence){
			MUCUser user = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
			if(user != null && user.getDestroy() != null
					|| packet.getError() != null && "gone".equals(packet.getError().getCondition())){
				removeGroup(IMKernel.removeSuffix(from));
			}
		}else if(packet instanceof Message){
			Message m = (Message) packet;
			IMGroup group = getGroup(IMKernel.removeSuffix(from));
			if(group != null && m.getBody() == null && m.getSubject() != null && m.getSubject().length() > 0
					&& !m.getSubject().equals(group.getName())){
				renameGroup(group, m.getSubject());
			}
		}
	}
	
	/**
	 * The group and its recent chat take the name.
	 */
	private void renameGroup(IMGroup group,final String name){
		group.setName(name);
		saveGroup(group);
		RecentChatManager.getInstance().editRecentChat(group.getId(), new RecentChatEditCallback() {
			@Override
			public boolean onEditRecentChat(RecentChat recentChat) {
				recentChat.setName(name);
				return true;
			}
		});
	}
	
	/**
	 * The group is over: it leaves the groups and the recent chats.
	 */
	private void removeGroup(String id){
		if(getGroup(id) != null){
			XDB.getInstance().delete(id, IMGroup.class, true);
			notifyGroupsChanged();
		}
		RecentChatManager.getInstance().deleteRecentChat(id);
	}
	
	private String getRoom(String id){
		return IMKernel.addSuffixGroupChatJid(id, IMSystem.DOMAIN);
	}
	
	private abstract class GroupRunner implements EventManager.OnEventRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			IMGroup group = getGroup((String) event.getParamAtIndex(0));
			if(group != null && mIMService.isConnected()){
				onGroup(group, event);
				event.setSuccess(true);
			}
		}
		
		protected abstract void onGroup(IMGroup group,Event event) throws Exception;
	}
	
	/**
	 * A group made by this user (role "1"): kept, and while connected its room is entered and
	 * the members are invited (the invitation carries the group's name).
	 */
	public void createGroup(String id,String name,List<String> memberIds){
		IMGroup group = new IMGroup(id, name);
		group.setMemberRole(IMKernel.getLocalUser(), "1");
		for(String uid : memberIds){
			if(!IMKernel.isLocalUser(uid)){
				group.setMemberRole(uid, "0");
			}
		}
		saveGroup(group);
		if(mIMService != null && mIMService.isConnected()){
			String room = getRoom(id);
			mIMService.joinRoom(room);
			for(String uid : group.getMemberIds()){
				if(!IMKernel.isLocalUser(uid)){
					Message m = new Message(room);
					MUCUser user = new MUCUser();
					MUCUser.Invite invite = new MUCUser.Invite();
					invite.setTo(IMKernel.addSuffixUserJid(uid, IMSystem.DOMAIN));
					invite.setReason(name);
					user.setInvite(invite);
					m.addExtension(user);
					mIMService.getConnection().sendPacket(m);
				}
			}
		}
	}
	
	public void saveGroup(IMGroup group){
		XDB.getInstance().updateOrInsert(group, true);
		notifyGroupsChanged();
	}
	
	private void notifyGroupsChanged(){
		mEventManager.pushEvent(IM_GroupChatListChanged, getGroups());
	}
	
	public Collection<IMGroup> getGroups(){
		List<IMGroup> groups = XDB.getInstance().readAll(IMGroup.class, true);
		return groups == null ? new ArrayList<IMGroup>() : groups;
	}
	
	public IMGroup getGroup(String id){
		return id == null ? null : XDB.getInstance().readById(id, IMGroup.class, true);
	}
	
	public Collection<IMContact> getFriends(){
		return Collections.emptyList();
	}
	
	public IMContact getContact(String id){
		if(id == null){
			return null;
		}
		for(IMContact c : getFriends()){
			if(id.equals(c.getId())){
				return c;
			}
		}
		return null;
	}
	
	protected void onFriendListChanged(){
		mEventManager.runEvent(IM_FriendListChanged, getFriends());
	}
}
