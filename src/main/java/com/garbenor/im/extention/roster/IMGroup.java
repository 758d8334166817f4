package com.garbenor.im.extention.roster;

import com.garbenor.im.IMKernel;

import java.util.HashMap;

/**
 * A group chat (a room of the group chat service): name and the members' roles ("1" the
 * creator).
 */
public class IMGroup extends IMContact{
	
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, String> mMemberRoles = new HashMap<String, String>();
	
	public IMGroup(String id,String name){
		super(id, name);
	}
	
	public String getMemberRole(String userId){
		return mMemberRoles.get(userId);
	}
	
	public void setMemberRole(String userId,String role){
		mMemberRoles.put(userId, role);
	}
	
	public java.util.Collection<String> getMemberIds(){
		return mMemberRoles.keySet();
	}
	
	public boolean isSelfAdmin(){
		return "1".equals(getMemberRole(IMKernel.getLocalUser()));
	}
}
