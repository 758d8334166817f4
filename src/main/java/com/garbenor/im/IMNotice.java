package com.garbenor.im;

import org.jivesoftware.smack.packet.Attributes;

/**
 * A notice of the server (kind "notice" of a message event): its type and sub type, content,
 * sender and time.
 */
public class IMNotice {
	
	public String mType;
	public String mSubType;
	public String mContent;
	public String mFromId;
	public long mTime;
	
	public Attributes mAttris = new Attributes();
	
	public IMNotice(String type,String content,long time){
		mType = type;
		mContent = content;
		mTime = time;
	}
	
	public boolean isType(String type){
		return type != null && type.equals(mType);
	}
}
