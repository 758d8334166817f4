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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * The user's group chats (kept in the user's database; a group is learnt from its first message
 * or from sending to it) and friends. While the IM service runs, it also renames, quits and
 * deletes groups; the groups are entered when the connection logs in.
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
				if(m != null && m.getFromType() == 2 && m.getGroupId() != null){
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
				group.setName(name);
				saveGroup(group);
			}
		});
		GroupRunner leave = new GroupRunner(){
			@Override
			protected void onGroup(IMGroup group, Event event) {
				Presence p = new Presence(Presence.Type.unavailable);
				p.setTo(getRoom(group.getId()) + "/" + IMKernel.getLocalUser());
				mIMService.getConnection().sendPacket(p);
				XDB.getInstance().delete(group.getId(), IMGroup.class, true);
				notifyGroupsChanged();
			}
		};
		service.managerRegisterRunner(IM_DeleteGroupChat, leave);
		service.managerRegisterRunner(IM_QuitGroupChat, leave);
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
		
		protected abstract void onGroup(IMGroup group,Event event);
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
