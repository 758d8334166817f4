package com.garbenor.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.simpleimpl.ForwardActivity;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.library.R;
import com.garbenor.utils.FileUriPermissionCompat;
import com.garbenor.waiqing.ui.a.voice.UrlVideoPlayHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A chat with one user or group (extras "id", "name"): its messages from the user's database,
 * new ones as they arrive, and the input bar whose text and send plugins send to it. A message
 * is kept and shown at once and sent through the IM service (IMSystem.IM_SendMessage); a tap
 * opens it with the opener registered for its type (else a photo or location in the app's viewer, a voice or video plays),
 * a long press forwards it (the manifest's ForwardActivity). Its messages cleared, it shows none.
 */
public abstract class ChatActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,EventManager.OnEventListener{
	
	/**
	 * Opens a message of a type (its record ...).
	 */
	public interface MessageOpener{
		public void onOpenMessage(XMessage message,ChatActivity activity);
	}
	
	/**
	 * A chat plugin that adds the views of its messages.
	 */
	public interface AddMessageViewProviderPlugin extends ActivityBasePlugin{
		public void onAddMessageViewProvider(IMMessageAdapter adapter);
	}
	
	protected String				mId;
	protected String				mName;
	protected ListView				mListView;
	protected IMMessageAdapter		mMessageAdapter;
	protected XChatEditView			mEditView;
	
	private final SparseArray<MessageOpener> mOpeners = new SparseArray<MessageOpener>();
	private SendPlugin mActivityResultPlugin;
	private long mRecordStart;
	private int mVoiceSeconds;
	
	/**
	 * 1 a single chat, 2 a group chat, 3 a discussion.
	 */
	protected abstract int getFromType();
	
	/**
	 * The table of the chat's messages in the user's database.
	 */
	public static String getMessageTable(String otherSideId){
		return "msg_" + otherSideId;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_chat;
		ba.mAddBackButton = true;
		ba.mTitleText = mName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv);
		mEditView = (XChatEditView) findViewById(R.id.chatEditView);
		mMessageAdapter = new IMMessageAdapter(this);
		for(MessagePlugin p : MessagePlugin.getPlugins()){
			ActivityBasePlugin plugin = p.getConfig().createChatActivityPlugin(this);
			if(plugin != null){
				registerPlugin(plugin);
				if(plugin instanceof AddMessageViewProviderPlugin){
					((AddMessageViewProviderPlugin) plugin).onAddMessageViewProvider(mMessageAdapter);
				}
			}
		}
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		onInitEditViewSendPlugin();
		// a voice that the input bar's press-to-talk recorded is sent as a file, with its seconds
		if(mEditView.getRecordViewHelper() != null){
			mEditView.getRecordViewHelper().setOnRecordListener(new RecordViewHelper.OnRecordListener() {
				public boolean onRecordCheck() { return true; }
				public void onRecordStarted() { mRecordStart = android.os.SystemClock.elapsedRealtime(); }
				public void onRecordFailed() { }
				public void onRecordEnded(String path) {
					mVoiceSeconds = (int) Math.max(1, (android.os.SystemClock.elapsedRealtime() - mRecordStart) / 1000);
					sendFile(XMessage.TYPE_VOICE, path);
				}
			});
		}
		
		mEventManager.addEventListener(EventCode.IM_ReceiveMessage, this);
		mEventManager.addEventListener(EventCode.DB_DeleteMessage, this);
		mMessageAdapter.replaceAll(readMessages());
		scrollToBottom();
		RecentChatManager.getInstance().clearUnreadMessageCount(mId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MessageNotifyManager.getInstance().setActiveChatId(mId);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MessageNotifyManager.getInstance().setActiveChatId(null);
	}
	
	@Override
	protected void onDestroy() {
		mEventManager.removeEventListener(EventCode.IM_ReceiveMessage, this);
		mEventManager.removeEventListener(EventCode.DB_DeleteMessage, this);
		super.onDestroy();
	}
	
	private List<XMessage> readMessages(){
		List<XMessage> list = XDB.getInstance().readAll(getMessageTable(mId), true);
		if(list == null){
			return new ArrayList<XMessage>();
		}
		Collections.sort(list, new Comparator<XMessage>() {
			@Override
			public int compare(XMessage m1, XMessage m2) {
				return m1.getSendTime() == m2.getSendTime() ? 0 : (m1.getSendTime() < m2.getSendTime() ? -1 : 1);
			}
		});
		return list;
	}
	
	private void scrollToBottom(){
		if(mMessageAdapter.getCount() > 0){
			mListView.setSelection(mMessageAdapter.getCount() - 1);
		}
	}
	
	/**
	 * The public plugins, then those that the app adds (AddChatSendPlugin).
	 */
	protected void onInitEditViewSendPlugin(){
		for(SendPlugin p : IMGlobalSetting.publicSendPlugins){
			mEditView.addSendPlugin(p);
		}
		for(AddChatSendPlugin acp : XApplication.getManagers(AddChatSendPlugin.class)){
			SendPlugin p = acp.onCreateChatSendPlugin(this);
			if(p != null){
				mEditView.addSendPlugin(p);
			}
		}
	}
	
	/**
	 * Draws the message again (null: all of them).
	 */
	public void redrawMessage(XMessage message){
		mMessageAdapter.notifyDataSetChanged();
	}
	
	public void registerMessageOpener(int type,MessageOpener opener){
		mOpeners.put(type, opener);
	}
	
	void sendText(String text){
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		m.setContent(text);
		requestSendMessage(m, true);
	}
	
	void onSendPluginClicked(SendPlugin plugin){
		if(plugin.useActivityResult()){
			mActivityResultPlugin = plugin;
		}
		plugin.onSend(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SendPlugin p = mActivityResultPlugin;
		if(p != null && p.getRequestCode() == requestCode){
			mActivityResultPlugin = null;
			if(resultCode == RESULT_OK && data != null){
				p.dispatchActivityResult(this, data);
			}
		}
	}
	
	/**
	 * A chosen photo is sent (see sendFile).
	 */
	@Override
	protected void onPictureChoosed(String filePath, String sourcePath) {
		super.onPictureChoosed(filePath, sourcePath);
		if(!TextUtils.isEmpty(filePath)){
			sendFile(XMessage.TYPE_PHOTO, filePath);
		}
	}
	
	/**
	 * Shows the file's message at once, uploads the file (HTTP_PostFile) and sends the message
	 * with its url.
	 */
	public void sendFile(int type,String filePath){
		final XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), type);
		m.setUrl(filePath);
		if(type == XMessage.TYPE_VOICE){
			m.setVoiceSeconds(mVoiceSeconds);
		}
		fillSendMessage(m);
		mMessageAdapter.addItem(m);
		scrollToBottom();
		mEventManager.pushEventEx(EventCode.HTTP_PostFile, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					m.setUrl((String) event.getReturnParamAtIndex(0));
					if(event.getReturnParams().length > 1){
						m.setThumbUrl((String) event.getReturnParamAtIndex(1));
					}
					sendMessage(m);
				}else{
					m.setSendState(XMessage.SendState_Fail);
					m.updateDB();
					mEventManager.runEvent(EventCode.HandleRecentChat, m);
					mMessageAdapter.notifyDataSetChanged();
				}
			}
		}, String.valueOf(type), filePath);
	}
	
	private void fillSendMessage(XMessage message){
		int fromType = getFromType();
		message.setFromType(fromType);
		message.setFromSelf(true);
		message.setReaded(true);
		if(fromType == ActivityType.SingleChat){
			message.setUserId(mId);
			message.setUserName(mName);
		}else{
			message.setUserId(IMKernel.getLocalUser());
			message.setUserName(VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()));
			message.setGroupId(mId);
			message.setGroupName(mName);
		}
		if(message.getSendTime() == 0){
			message.setSendTime(XApplication.getFixSystemTime());
		}
		message.setSendState(XMessage.SendState_Sending);
	}
	
	/**
	 * Sends a message to this chat; show adds it to the list at once.
	 */
	public void requestSendMessage(XMessage message,boolean show){
		fillSendMessage(message);
		if(show){
			mMessageAdapter.addItem(message);
			scrollToBottom();
		}
		sendMessage(message);
	}
	
	private void sendMessage(final XMessage message){
		mEventManager.runEvent(EventCode.DB_SaveMessage, message);
		mEventManager.runEvent(EventCode.HandleRecentChat, message);
		mEventManager.pushEventEx(IMSystem.IM_SendMessage, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if(!event.isSuccess()){
					message.setSendState(XMessage.SendState_Fail);
					message.updateDB();
				}
				mMessageAdapter.notifyDataSetChanged();
			}
		}, message);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode(EventCode.IM_ReceiveMessage)){
			XMessage m = (XMessage) event.getParamAtIndex(0);
			if(m != null && TextUtils.equals(m.getOtherSideId(), mId) && mMessageAdapter.getItemById(m.getId()) == null){
				mMessageAdapter.addItem(m);
				scrollToBottom();
				if(!m.isReaded()){
					m.setReaded(true);
					m.updateDB();
				}
				RecentChatManager.getInstance().clearUnreadMessageCount(mId);
			}
		}else if(event.isEventCode(EventCode.DB_DeleteMessage)){
			// the chat's messages cleared (its settings' 清空聊天记录): the open chat shows none
			if(event.isSuccess() && TextUtils.equals(mId, (String) event.getParamAtIndex(0))){
				mMessageAdapter.replaceAll(new ArrayList<XMessage>());
			}
		}else{
			super.onEventRunEnd(event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof XMessage){
			XMessage m = (XMessage) item;
			MessageOpener opener = mOpeners.get(m.getType());
			if(opener != null){
				opener.onOpenMessage(m, this);
			}else{
				openViewer(m);
			}
		}
	}
	
	/**
	 * A voice plays from its file: an own one not sent yet from where it was recorded, else from the cache, downloaded
	 * (HTTP_Download) first when it is not there yet.
	 */
	private void playVoice(String url){
		final String path = new java.io.File(url).isFile() ? url : FilePaths.getUrlFileCachePath(url);
		if(new java.io.File(path).isFile()){
			VoicePlayer.getInstance().play(new VoicePlayer.SimpleVoicePath(path));
			return;
		}
		mEventManager.pushEventEx(EventCode.HTTP_Download, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if(event.isSuccess()){
					VoicePlayer.getInstance().play(new VoicePlayer.SimpleVoicePath(path));
				}
			}
		}, url, path);
	}
	
	/**
	 * A photo or a location that no opener takes opens in the viewer the app's manifest declares:
	 * IMLookPhotosActivity2 ("photos") or LocationMessageActivity (id, name, location, lat, lng).
	 */
	private void openViewer(XMessage m){
		Intent intent = new Intent();
		String viewer;
		if(m.getType() == XMessage.TYPE_PHOTO && m.getUrl() != null){
			ArrayList<IMGlobalSetting.IMPhotoInfo> photos = new ArrayList<IMGlobalSetting.IMPhotoInfo>();
			photos.add(new IMGlobalSetting.IMPhotoInfo(m.getUrl(), FilePaths.getUrlFileCachePath(m.getUrl())));
			intent.putExtra("photos", photos);
			viewer = ActivityType.findActivity(this, "IMLookPhotosActivity2");
		}else if(m.getType() == XMessage.TYPE_LOCATION){
			intent.putExtra("id", m.isFromSelf() ? IMKernel.getLocalUser() : m.getUserId());
			intent.putExtra("name", m.getUserName());
			intent.putExtra("location", m.getContent());
			intent.putExtra("lat", m.getLatitude());
			intent.putExtra("lng", m.getLongitude());
			viewer = ActivityType.findActivity(this, "LocationMessageActivity");
		}else if(m.getType() == XMessage.TYPE_VOICE && m.getUrl() != null){
			playVoice(m.getUrl());
			return;
		}else if(m.getType() == XMessage.TYPE_VIDEO && m.getUrl() != null){
			UrlVideoPlayHelper.getInstance().requestPlayVideo(m.getUrl(), new UrlVideoPlayHelper.PlayCallback() {
				public void onDownloading(String url) { }
				public void onDownloadFinish(String url) { }
				public void onPlay(String url, String path) { // in the phone's video player
					Intent view = new Intent(Intent.ACTION_VIEW);
					startActivity(view.setDataAndType(FileUriPermissionCompat.adaptUriAndGrantPermission(ChatActivity.this, view, new java.io.File(path)), "video/*"));
				}
			});
			return;
		}else{
			return;
		}
		if(viewer != null){
			startActivity(intent.setClassName(this, viewer));
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof XMessage){
			Intent intent = new Intent(this, ActivityType.findActivity(this, ForwardActivity.class));
			intent.putExtra("message", (XMessage) item);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
