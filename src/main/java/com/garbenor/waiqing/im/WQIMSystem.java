/*
 * Adapts the IM service to this app. It turns on message ids and registers an HTTP runner that
 * replaces a conversation's stored messages with the server history. Each login after the first
 * clears cached server info, and the IM host and port come from a fresh server info. Role-change
 * notices switch the leader flag and open RoleChangeActivity. Messages to the "support" side go to
 * a feedback HTTP endpoint instead of XMPP. A sending listener turns each outgoing ping packet
 * into an IM_SendPing event.
 */
package com.garbenor.waiqing.im;

import android.content.res.Resources;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.AllAcceptPacketFilter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.RoleChangeActivity;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.test.FormalServerTestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WQIMSystem extends IMSystem{
	
	/**
	 * Values of the "type" attribute on notice messages; this class itself checks only
	 * Notice_RoleChange.
	 */
	public static final String Notice_New = "new_notice";
	
	public static final String Notice_RoleChange	= "rolechange";
	
	public static final String Notice_PlanChanged	= "pat_plan_change";
	
	public static final String Notice_FunChanged	= "fun_changed";
	public static final String Notice_LocoAuthChange = "locauthchange";

	public static final String Notice_LocateStart	= "locatestart";
	public static final String Notice_Locate		= "locate";
	public static final String Notice_LocateReply	= "locatereply";
	public static final String Notice_LocateFail	= "locatefail";
	public static final String Notice_UploadLocation= "uploadlocation";
	public static final String Notice_FenceWarning	= "fence_warning";
	
	public static final String Notice_ExperienceOffline = "expenter_offline";
	
	/**
	 * The first login keeps any cached server info; every later login clears it so
	 * requestGetServerInfo fetches it again.
	 */
	private boolean mFirstLogin = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mUseMessageId = true;
		managerRegisterRunner(EventCode.HTTP_GetChatRecord, new GetChatRecordRunner());
	}
	
	@Override
	protected void onInitLoginInfo() throws Exception {
		super.onInitLoginInfo();
		if(mFirstLogin){
			mFirstLogin = false;
		}else{
			WQApplication.setServerInfo(null);
		}
		ServerInfo serverInfo = WQApplication.requestGetServerInfo();
		if(serverInfo == null){
			// Throwing here aborts the login attempt.
			throw new Exception("login fail");
		}
		// Test login info, when present, replaces the whole login info. Otherwise user, password
		// and server are kept, and the IM host and port come from the server info.
		IMLoginInfo info = FormalServerTestManager.getInstance().getTestIMLoginInfo();
		if(info == null){
			mLoginInfo = new IMLoginInfo(mLoginInfo.getUser(),
					mLoginInfo.getPwd(), mLoginInfo.getServer(),
					serverInfo.imurl,serverInfo.im_port);
		}else{
			mLoginInfo = info;
		}
	}
	
	@Override
	protected void onHandleConnectionClosedOnError() {
		// Cleared before super handles the error, so the next login fetches server info again.
		WQApplication.setServerInfo(null);
		super.onHandleConnectionClosedOnError();
	}

	@Override
	protected void addLogger() {
		super.addLogger();
		mConnection.addPacketSendingListener(new PacketListener() {
			
			@Override
			public void processPacket(Packet packet) {
				// Every sent packet is serialized and compared; only the bare "<p/>" ping fires
				// the event.
				if("<p/>".equals(packet.toXML())){
					mEventManager.runEvent(WQEventCode.IM_SendPing);
				}
			}
		}, AllAcceptPacketFilter.getInstance());
	}
	
	@Override
	public Resources getResources() {
		return WQUIProvider.getInstance().createResources(super
				.getResources());
	}

	@Override
	protected void onProcessSingleChatEvent(Chat chat, Message msg, MessageEvent event) {
		super.onProcessSingleChatEvent(chat, msg, event);
		
		// Subtype "leader" sets the leader flag and any other subtype clears it. If the flag
		// already has that value the method returns early, so a repeated notice raises no events
		// and opens no activity.
		if("notice".equals(event.mAttris.getAttributeValue("kind"))
				&&Notice_RoleChange.equals(event.mAttris.getAttributeValue("type"))){
			if("leader".equals(event.mAttris.getAttributeValue("subtype"))){
				if(WQApplication.isLeader()){
					return;
				}
				WQApplication.setLeader(true);
			}else{
				if(WQApplication.isLeader() == false){
					return;
				}
				WQApplication.setLeader(false);
			}
					
			mEventManager.runEvent(WQEventCode.Notify_UpdateFunctionUI);
			mEventManager.runEvent(WQEventCode.Notify_RoleChange);
			// The activity is launched on the main thread, since this runs on the IM thread.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					RoleChangeActivity.launch(WQIMSystem.this);
				}
			});
		}
	}


	@Override
	protected void onStartCommandCheckLoginInfo(IMLoginInfo imLoginInfo) {
	}
	
	@Override
	protected void doSend(XMessage message) throws Exception {
		// The id is passed to addIgnoreSendingMsgId and the message is posted over HTTP instead.
		// Local types 1, 3, 5, 2, 4 map to server types 1 to 5. Any other type is sent without
		// type or content.
		if("support".equals(message.getOtherSideId())){
			// The id is marked ignored before the HTTP send.
			addIgnoreSendingMsgId(message.getId());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", IMKernel.getLocalUser());
			int type = message.getType();
			if(type == XMessage.TYPE_TEXT){
				params.put("type", "1");
				params.put("content", message.getContent());
			}else if(type == XMessage.TYPE_PHOTO){
				params.put("type", "2");
				params.put("content", message.getUrl());
				
			}else if(type == XMessage.TYPE_FILE){
				params.put("type", "3");
				params.put("content", message.getUrl());
				
			}else if(type == XMessage.TYPE_VOICE){
				params.put("type", "4");
				params.put("content", message.getUrl());
				// Voice messages also send their length in seconds as data.
				params.put("data", String.valueOf(message.getVoiceSeconds()));
				
			}else if(type == XMessage.TYPE_VIDEO){
				params.put("type", "5");
				params.put("content", message.getUrl());
				params.put("thumb_pic", message.getThumbUrl());
				
			}
			// Runs the runner directly on the sending thread with the map as its only param, so
			// any exception it throws leaves doSend.
			new SimpleRunner("/QuestionFeedback/Sendmsg").onEventRun(new Event(0, new Object[]{params}));
		}else{
			super.doSend(message);
		}
	}

	private class GetChatRecordRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Param 0 is the other side's id and param 1 the chat activity type; a null type fails
			// on unboxing.
			String otherSide = (String) event.getParamAtIndex(0);
			int chatActivityType = (Integer) event.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.add("id", otherSide);
			JSONObject jo = doPost(event, "/message/gethistory", params);
			
			JSONArray array = jo.getJSONArray("list");
			int size = array.length();
			List<XMessage> messages = new ArrayList<XMessage>();
			// One parser is reused for every entry in the list.
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			for(int i=0;i<size;i++){
				JSONObject jo_one = array.getJSONObject(i);
				String xml = jo_one.getString("message");
				XMessage message = createServerMessage(parser, xml,otherSide, chatActivityType);
				// Entries that createServerMessage cannot turn into a message are skipped.
				if(message != null){
					message.setSendTime(jo_one.getLong("time"));
					messages.add(message);
				}
			}
			// Delete runs before save, so the stored conversation ends up holding exactly the
			// server's history.
			mEventManager.runEvent(EventCode.DB_DeleteMessage, otherSide);
			mEventManager.runEvent(EventCode.DB_SaveAllMessage,otherSide,messages);
			
			event.addReturnParam(messages);
			event.setSuccess(true);
		}
	}
}
