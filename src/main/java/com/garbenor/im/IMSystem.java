package com.garbenor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.IMServicePlugin;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.vcard.VCardProvider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCUser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The IM service: logs in to the XMPP server (Smack) with the kept login, turns incoming messages
 * into XMessages (saved, put in the recent chats, told through IM_ReceiveMessage), sends the ones
 * the chat screens push (IM_SendMessage), and hands server events (notices ...) to the plugins.
 * Group chats are rooms of the server's multi-user chat services (GROUP_FLAG, DISCUSSION_FLAG).
 * A failed connection is retried later; the rest of the app works without it.
 */
public class IMSystem extends Service implements ConnectionListener{
	
	public static final String GROUP_FLAG		= "@group.";
	public static final String DISCUSSION_FLAG	= "@discussion.";
	
	public static final String DOMAIN			= "im.example";
	
	public static final String IM_SendMessage	= "im_send_message";
	
	private static final String EVENT_Element	= "event";
	private static final String EVENT_Namespace	= "xbim:event";
	
	private static final long	RECONNECT_DELAY	= 10000;
	
	/**
	 * Told before each connection attempt, to add listeners to the new connection.
	 */
	public interface OnPreConnectPlugin{
		public void onPreConnect(Connection connection);
	}
	
	protected AndroidEventManager	mEventManager = AndroidEventManager.getInstance();
	protected XMPPConnection		mConnection;
	protected IMLoginInfo			mLoginInfo;
	protected boolean				mUseMessageId;
	
	private List<IMBasePlugin>		mPlugins = new ArrayList<IMBasePlugin>();
	private List<Object[]>			mRunners = new ArrayList<Object[]>();
	private Set<String>				mIgnoreSendingIds = Collections.synchronizedSet(new HashSet<String>());
	private Set<String>				mJoinedRooms = Collections.synchronizedSet(new HashSet<String>());
	private AtomicBoolean			mConnecting = new AtomicBoolean();
	private volatile boolean		mDestroyed;
	private FileLogger				mLogger = FileLogger.getInstance("im");
	
	private Runnable mReconnect = new Runnable() {
		@Override
		public void run() {
			requestLogin();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ProviderManager.getInstance().addExtensionProvider(EVENT_Element, EVENT_Namespace, new EventProvider());
		managerRegisterRunner(IM_SendMessage, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				XMessage message = (XMessage) event.getParamAtIndex(0);
				try{
					doSend(message);
					message.setSendState(XMessage.SendState_Success);
					event.setSuccess(true);
				}catch(Exception e){
					message.setSendState(XMessage.SendState_Fail);
					throw e;
				}finally{
					message.updateDB();
				}
			}
		});
		for(IMServicePlugin sp : XApplication.getManagers(IMServicePlugin.class)){
			IMBasePlugin plugin = sp.createIMPlugin();
			if(plugin != null){
				mPlugins.add(plugin);
				plugin.onAttachService(this);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String[] ids = new String[2];
		if(IMKernel.canLogin(ids)){
			mLoginInfo = new IMLoginInfo(ids[0], ids[1], DOMAIN);
			onStartCommandCheckLoginInfo(mLoginInfo);
			requestLogin();
		}else{
			stopSelf();
		}
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		mDestroyed = true;
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mReconnect);
		for(Object[] r : mRunners){
			mEventManager.removeEventRunner((String) r[0], (EventManager.OnEventRunner) r[1]);
		}
		mRunners.clear();
		final XMPPConnection c = mConnection;
		mConnection = null;
		if(c != null){
			XApplication.runOnBackground(new Runnable() {
				@Override
				public void run() {
					c.disconnect();
				}
			});
		}
		super.onDestroy();
	}
	
	protected void onStartCommandCheckLoginInfo(IMLoginInfo imLoginInfo){
	}
	
	public void managerRegisterRunner(int code,EventManager.OnEventRunner runner){
		managerRegisterRunner(String.valueOf(code), runner);
	}
	
	public void managerRegisterRunner(String code,EventManager.OnEventRunner runner){
		mEventManager.registerEventRunner(code, runner);
		mRunners.add(new Object[]{code, runner});
	}
	
	public XMPPConnection getConnection(){
		return mConnection;
	}
	
	public boolean isConnected(){
		XMPPConnection c = mConnection;
		return c != null && c.isAuthenticated();
	}
	
	/**
	 * Completes the login info (host, port) before each connection.
	 */
	protected void onInitLoginInfo() throws Exception{
	}
	
	private void requestLogin(){
		if(mDestroyed || !mConnecting.compareAndSet(false, true)){
			return;
		}
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				try{
					doLogin();
				}catch(Exception e){
					mLogger.log("login fail:" + e);
					scheduleReconnect();
				}finally{
					mConnecting.set(false);
				}
			}
		});
	}
	
	private void scheduleReconnect(){
		if(!mDestroyed){
			XApplication.getApplication().getMainThreadHandler().postDelayed(mReconnect, RECONNECT_DELAY);
		}
	}
	
	private void doLogin() throws Exception{
		if(isConnected()){
			return;
		}
		onInitLoginInfo();
		ConnectionConfiguration cc = mLoginInfo.getHost() == null
				? new ConnectionConfiguration(mLoginInfo.getServer())
				: IMKernel.getInstance().getProxyInfo() == null
				? new ConnectionConfiguration(mLoginInfo.getHost(), mLoginInfo.getPort(), mLoginInfo.getServer())
				: new ConnectionConfiguration(mLoginInfo.getHost(), mLoginInfo.getPort(), mLoginInfo.getServer(), IMKernel.getInstance().getProxyInfo());
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		cc.setRosterLoadedAtLogin(false);
		cc.setSendPresence(true);
		XMPPConnection connection = new XMPPConnection(cc);
		mConnection = connection;
		for(IMBasePlugin p : mPlugins){
			if(p instanceof OnPreConnectPlugin){
				((OnPreConnectPlugin) p).onPreConnect(connection);
			}
		}
		addLogger();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try{
					onProcessMessage((Message) packet);
				}catch(Exception e){
					mLogger.log("process fail:" + e);
				}
			}
		}, new PacketTypeFilter(Message.class));
		// the groups' rooms: a room destroyed or gone drops its group, its subject renames it
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				RosterServicePlugin.getInterface().onRoomPacket(packet);
			}
		}, new OrFilter(new PacketTypeFilter(Presence.class), new PacketTypeFilter(Message.class)));
		try{
			connection.connect();
			connection.addConnectionListener(this);
			connection.login(mLoginInfo.getUser(), mLoginInfo.getPwd(), "android");
		}catch(Exception e){
			connection.disconnect();
			throw e;
		}
		if(mDestroyed){
			mConnection = null;
			connection.disconnect();
			return;
		}
		mJoinedRooms.clear();
		for(IMGroup g : RosterServicePlugin.getInterface().getGroups()){
			joinRoom(IMKernel.addSuffixGroupChatJid(g.getId(), mLoginInfo.getServer()));
		}
	}
	
	protected void addLogger(){
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				String xml = packet.toXML();
				if(!XApplication.getManagers(IMDataStatistic.class).isEmpty()){
					IMDataStatistic.getInstance().addData(0, xml.length());
				}
			}
		}, AllAcceptPacketFilter.getInstance());
	}
	
	protected void onHandleConnectionClosedOnError(){
		scheduleReconnect();
	}
	
	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		onHandleConnectionClosedOnError();
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}
	
	// ---- receive
	
	private void onProcessMessage(Message msg){
		EventExtension ee = (EventExtension) msg.getExtension(EVENT_Element, EVENT_Namespace);
		if(ee != null){
			Chat chat = mConnection.getChatManager().createChat(msg.getFrom(), null);
			for(IMBasePlugin p : mPlugins){
				p.onHandleMessageEvent(chat, msg, ee.mEvent);
			}
			onProcessSingleChatEvent(chat, msg, ee.mEvent);
			return;
		}
		MUCUser mucUser = (MUCUser) msg.getExtension("x", "http://jabber.org/protocol/muc#user");
		if(mucUser != null && mucUser.getInvite() != null){
			String room = msg.getFrom();
			RosterServicePlugin.getInterface().saveGroup(new IMGroup(removeSuffix(room), mucUser.getInvite().getReason()));
			joinRoom(room);
			return;
		}
		if(msg.getType() == Message.Type.error || msg.getBody() == null){
			return;
		}
		int fromType = getFromType(msg.getFrom());
		XMessage xm = createXMessage(msg, fromType, null);
		if(xm == null || isIgnoreSendingMsgId(xm.getId())
				|| XDB.getInstance().readById(ChatActivity.getMessageTable(xm.getOtherSideId()), xm.getId(), true) != null){
			return;
		}
		onReceiveMessage(xm);
	}
	
	private static int getFromType(String jid){
		if(jid.contains(GROUP_FLAG)){
			return ActivityType.GroupChat;
		}
		if(jid.contains(DISCUSSION_FLAG)){
			return ActivityType.Discussion;
		}
		return ActivityType.SingleChat;
	}
	
	/**
	 * A message of the server's history or of the connection: single chats come from the user,
	 * room messages from room/nick (the nick is the sender's id). Own messages come back marked
	 * as sent by this user.
	 */
	private XMessage createXMessage(Message msg,int fromType,String otherSide){
		String id = msg.getProperty("msg_id") == null ? msg.getPacketID() : (String) msg.getProperty("msg_id");
		Object type = msg.getProperty("type");
		MessagePlugin plugin = MessagePlugin.findByBodyType((String) msg.getProperty("body.type"));
		XMessage xm = onCreateXMessage(id, plugin != null ? plugin.getConfig().getMessageType()
				: type == null ? XMessage.TYPE_TEXT : ((Number) type).intValue());
		xm.setContent(msg.getBody());
		xm.setUrl((String) msg.getProperty("url"));
		xm.setThumbUrl((String) msg.getProperty("thumb_url"));
		Object voice = msg.getProperty("voice_seconds");
		if(voice != null){
			xm.setVoiceSeconds(((Number) voice).intValue());
		}
		Object lat = msg.getProperty("lat");
		if(lat != null){
			xm.setLocation(((Number) lat).doubleValue(), ((Number) msg.getProperty("lng")).doubleValue());
		}
		xm.setExtString((String) msg.getProperty("ext"));
		xm.setFromType(fromType);
		String from = msg.getFrom() == null ? "" : msg.getFrom();
		String sender;
		if(fromType == ActivityType.SingleChat){
			sender = removeSuffix(from);
			xm.setUserName((String) msg.getProperty("name"));
		}else{
			int slash = from.indexOf('/');
			sender = slash < 0 ? null : from.substring(slash + 1);
			xm.setGroupId(removeSuffix(from));
			xm.setGroupName((String) msg.getProperty("group_name"));
			xm.setUserName((String) msg.getProperty("name"));
		}
		if(sender == null || IMKernel.isLocalUser(sender)){
			xm.setFromSelf(true);
			xm.setUserId(fromType == ActivityType.SingleChat ? (otherSide == null ? removeSuffix(msg.getTo()) : otherSide) : IMKernel.getLocalUser());
			xm.setReaded(true);
		}else{
			xm.setUserId(sender);
		}
		xm.setSendState(XMessage.SendState_Success);
		xm.setSendTime(parseMessageSendTime(msg));
		onParseBody(xm, msg);
		return xm;
	}
	
	/**
	 * A card of the app: the "body.*" properties are the body's attributes; its "type" names the
	 * message plugin whose processor reads it.
	 */
	private XMessage onParseBody(XMessage xm,Message msg){
		if(msg.getBodies().isEmpty()){
			return xm;
		}
		Message.Body body = msg.getBodies().iterator().next();
		for(String name : msg.getPropertyNames()){
			if(name.startsWith("body.")){
				body.attributes.setAttributeValue(name.substring(5), String.valueOf(msg.getProperty(name)));
			}
		}
		MessagePlugin plugin = MessagePlugin.findByBodyType(body.attributes.getAttributeValue("type"));
		if(plugin != null && plugin.getProcessor() != null){
			plugin.getProcessor().onParseReceiveAttribute(xm, msg, body);
		}
		return xm;
	}
	
	/**
	 * One message of /message/gethistory: the stanza's XML, read with the given parser.
	 */
	protected XMessage createServerMessage(XmlPullParser parser,String xml,String otherSide,int chatActivityType) throws Exception{
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		while(parser.next() != XmlPullParser.START_TAG){
		}
		Message msg = (Message) PacketParserUtils.parseMessage(parser);
		if(msg.getBody() == null){
			return null;
		}
		XMessage xm = createXMessage(msg, chatActivityType, otherSide);
		xm.setReaded(true);
		return xm;
	}
	
	/**
	 * The "time" property (milliseconds) of the sender, else now.
	 */
	public long parseMessageSendTime(Message msg){
		Object time = msg.getProperty("time");
		return time instanceof Number ? ((Number) time).longValue() : XApplication.getFixSystemTime();
	}
	
	public XMessage onCreateXMessage(String id,int type){
		return IMGlobalSetting.msgFactory.createXMessage(id, type);
	}
	
	/**
	 * Saves the message, raises the status-bar notification of an unread one, puts it in the
	 * recent chats and tells the screens (IM_ReceiveMessage).
	 */
	public void onReceiveMessage(XMessage xm){
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		if(!xm.isFromSelf() && !xm.isReaded()){
			MessageNotifyManager.getInstance().notifyMessage(xm);
		}
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
	}
	
	/**
	 * Notices (kind "notice") go to every IMNoticePlugin.
	 */
	protected void onProcessSingleChatEvent(Chat chat,Message msg,MessageEvent event){
		if("notice".equals(event.mAttris.getAttributeValue("kind"))){
			IMNotice notice = new IMNotice(event.mAttris.getAttributeValue("type"), msg.getBody(), parseMessageSendTime(msg));
			notice.mAttris = event.mAttris;
			notice.mSubType = event.mAttris.getAttributeValue("subtype");
			notice.mFromId = removeSuffix(msg.getFrom());
			mEventManager.runEvent(EventCode.IM_MessageNotice, notice);
			for(IMNoticePlugin p : XApplication.getManagers(IMNoticePlugin.class)){
				p.onHandleIMNotice(notice);
			}
		}
	}
	
	// ---- send
	
	public void addIgnoreSendingMsgId(String id){
		mIgnoreSendingIds.add(id);
	}
	
	protected boolean isIgnoreSendingMsgId(String id){
		return mIgnoreSendingIds.contains(id);
	}
	
	/**
	 * Sends over the connection: to the user's jid, or to the room (joined first).
	 */
	protected void doSend(XMessage message) throws Exception{
		if(isIgnoreSendingMsgId(message.getId())){
			return;
		}
		XMPPConnection c = mConnection;
		if(c == null || !c.isAuthenticated()){
			throw new XMPPException("not connected");
		}
		Message msg;
		int fromType = message.getFromType();
		if(fromType == ActivityType.GroupChat || fromType == ActivityType.Discussion){
			String room = fromType == ActivityType.GroupChat ? IMKernel.addSuffixGroupChatJid(message.getGroupId(), mLoginInfo.getServer())
					: addSuffixDiscussionJid(message.getGroupId());
			joinRoom(room);
			msg = new Message(room, Message.Type.groupchat);
			if(message.getGroupName() != null){
				msg.setProperty("group_name", message.getGroupName());
			}
		}else{
			msg = new Message(IMKernel.addSuffixUserJid(message.getOtherSideId(), mLoginInfo.getServer()), Message.Type.chat);
		}
		if(mUseMessageId){
			msg.setPacketID(message.getId());
		}
		msg.setProperty("msg_id", message.getId());
		msg.setProperty("type", message.getType());
		msg.setProperty("time", message.getSendTime());
		String name = message.getUserName();
		if(message.isFromSelf()){
			name = VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser());
		}
		if(name != null){
			msg.setProperty("name", name);
		}
		if(message.getUrl() != null){
			msg.setProperty("url", message.getUrl());
		}
		if(message.getThumbUrl() != null){
			msg.setProperty("thumb_url", message.getThumbUrl());
		}
		if(message.getVoiceSeconds() > 0){
			msg.setProperty("voice_seconds", message.getVoiceSeconds());
		}
		if(message.getType() == XMessage.TYPE_LOCATION){
			msg.setProperty("lat", message.getLatitude());
			msg.setProperty("lng", message.getLongitude());
		}
		if(message.getExtString() != null){
			msg.setProperty("ext", message.getExtString());
		}
		msg.setBody(message.getContent() == null ? "" : message.getContent());
		c.sendPacket(msg);
	}
	
	/**
	 * Enters a room with the user id as nick (rooms of the server's multi-user chat are made on
	 * first entry). Its history arrives as room messages; those already kept are skipped.
	 */
	public void joinRoom(String room){
		XMPPConnection c = mConnection;
		if(c == null || mJoinedRooms.contains(room)){
			return;
		}
		Presence p = new Presence(Presence.Type.available);
		p.setTo(room + "/" + mLoginInfo.getUser());
		p.addExtension(new MUCInitialPresence());
		c.sendPacket(p);
		mJoinedRooms.add(room);
	}
	
	// ---- helpers
	
	public String removeSuffix(String jid){
		return IMKernel.removeSuffix(jid);
	}
	
	public String addSuffixDiscussionJid(String id){
		return IMKernel.addSuffixDiscussionJid(id, mLoginInfo == null ? DOMAIN : mLoginInfo.getServer());
	}
	
	public void checkResultIQ(IQ iq) throws XMPPException{
		if(iq == null){
			throw new XMPPException("no reply");
		}
		if(iq.getType() == IQ.Type.ERROR){
			throw new XMPPException(iq.getError());
		}
	}
	
	/**
	 * A runner that needs the connection: its collectors are cancelled when it ends.
	 */
	public abstract class IMEventRunner implements EventManager.OnEventRunner{
		
		private List<PacketCollector> mCollectors = new ArrayList<PacketCollector>();
		
		protected void managePacketCollector(PacketCollector pc){
			mCollectors.add(pc);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			if(!isConnected()){
				throw new XMPPException("not connected");
			}
			try{
				event.setSuccess(onExecute(event));
			}finally{
				for(PacketCollector pc : mCollectors){
					pc.cancel();
				}
				mCollectors.clear();
			}
		}
		
		protected abstract boolean onExecute(Event event) throws Exception;
	}
	
	/**
	 * <event xmlns="xbim:event" kind=".." type=".." .../>: a server event, read by its attributes.
	 */
	private static class EventExtension implements PacketExtension{
		MessageEvent mEvent = new MessageEvent();
		
		@Override
		public String getElementName() {
			return EVENT_Element;
		}

		@Override
		public String getNamespace() {
			return EVENT_Namespace;
		}

		@Override
		public String toXML() {
			return "<" + EVENT_Element + " xmlns=\"" + EVENT_Namespace + "\"/>";
		}
	}
	
	private static class EventProvider implements PacketExtensionProvider{
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			EventExtension ee = new EventExtension();
			for(int i = 0; i < parser.getAttributeCount(); i++){
				ee.mEvent.mAttris.setAttributeValue(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			int depth = parser.getDepth();
			while(!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)){
			}
			return ee;
		}
	}
}
