package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.im.ui.ActivityType;

import java.util.UUID;

/**
 * One chat message, kept in the user's database under its other side (see getOtherSideId). From
 * type 1 is a single chat, 2 a group chat, 3 a discussion (organisation group); 10 and below 0
 * are local messages (system prompts, notices).
 */
public class XMessage extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_TEXT		= 1;
	public static final int TYPE_VOICE		= 2;
	public static final int TYPE_PHOTO		= 3;
	public static final int TYPE_VIDEO		= 4;
	public static final int TYPE_FILE		= 5;
	public static final int TYPE_LOCATION	= 6;
	
	public static final int SendState_Sending	= 0;
	public static final int SendState_Success	= 1;
	public static final int SendState_Fail		= 2;
	
	private int		mType;
	private String	mContent;
	private String	mUrl;
	private String	mThumbUrl;
	private int		mVoiceSeconds;
	private double	mLatitude;
	private double	mLongitude;
	private String	mUserId;
	private String	mUserName;
	private String	mGroupId;
	private String	mGroupName;
	private int		mFromType = ActivityType.SingleChat;
	private boolean	mFromSelf;
	private long	mSendTime;
	private boolean	mReaded;
	private int		mSendState = SendState_Success;
	private long	mExtensions;
	private String	mExtString;
	private Object	mExtObj;
	
	public XMessage(String id,int type){
		super(id);
		mType = type;
	}
	
	public static String buildMessageId(){
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * The user of a single chat, else the group.
	 */
	public String getOtherSideId(){
		return mFromType == ActivityType.GroupChat || mFromType == ActivityType.Discussion ? mGroupId : mUserId;
	}
	
	public String getOtherSideName(){
		return mFromType == ActivityType.GroupChat || mFromType == ActivityType.Discussion ? mGroupName : mUserName;
	}
	
	/**
	 * Stores the message again (after a change of its state or fields).
	 */
	public void updateDB(){
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, this);
	}

	public int getType() {
		return mType;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}

	public int getVoiceSeconds() {
		return mVoiceSeconds;
	}

	public void setVoiceSeconds(int voiceSeconds) {
		mVoiceSeconds = voiceSeconds;
	}
	
	public void setLocation(double lat,double lng){
		mLatitude = lat;
		mLongitude = lng;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	public boolean isFromSelf() {
		return mFromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		mFromSelf = fromSelf;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		mSendTime = sendTime;
	}

	public boolean isReaded() {
		return mReaded;
	}

	public void setReaded(boolean readed) {
		mReaded = readed;
	}

	public int getSendState() {
		return mSendState;
	}

	public void setSendState(int sendState) {
		mSendState = sendState;
	}
	
	/**
	 * A flag of the message (bit of the given index).
	 */
	public boolean getExtention(int index){
		return (mExtensions & (1L << index)) != 0;
	}
	
	public void setExtension(int index,boolean value){
		if(value){
			mExtensions |= 1L << index;
		}else{
			mExtensions &= ~(1L << index);
		}
	}

	public String getExtString() {
		return mExtString;
	}

	public void setExtString(String extString) {
		mExtString = extString;
	}

	public Object getExtObj() {
		return mExtObj;
	}

	public void setExtObj(Object extObj) {
		mExtObj = extObj;
	}
}
