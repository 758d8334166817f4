/*
 * Keeps the server's recent-chat list in step with local changes, in both directions. Recent-chat
 * and top-id callbacks become SyncInfo entries, which are queued in mSycnInfos and mirrored to
 * XDB. Each new entry moves a single upload to five seconds later on a per-user HandlerThread, so
 * a burst of changes goes out as one request. The upload runs the Action_Sync event through
 * SyncRunner. SyncRunner posts the queued update and remove lists with the last server chat_time,
 * stores the returned chat_time, and replaces local recent chats and top ids with the server's
 * list. onUserInitial must run before any change is queued, because it creates the handler and
 * reloads pending entries.
 */
package com.garbenor.waiqing.im;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.RecentChatManager.RecentChatObserver;
import com.garbenor.im.recentchat.RecentChatManager.TopId;
import com.garbenor.im.recentchat.RecentChatManager.TopIdObserver;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRecentChatManager implements
	UserInitialListener,UserReleaseListener,TopIdObserver,RecentChatObserver,ActivityCreateListener{
	
	/**
	 * Created eagerly at class load, so the constructor's runner registration and manager
	 * registration happen as soon as the class is touched.
	 */
	private static SyncRecentChatManager instance = new SyncRecentChatManager();
	
	public static SyncRecentChatManager getInstance(){
		return instance;
	}
	
	/**
	 * Serves both as the event code and as the URL path that SyncRunner passes to doPost.
	 */
	private static final String Action_Sync = "/message/sync";
	
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	/**
	 * Pending local changes. addSycnInfo removes an equal entry before adding, so the latest
	 * change for an entry ends up last.
	 */
	private List<SyncInfo> mSycnInfos = new LinkedList<SyncInfo>();
	/**
	 * -1 means the value has not yet been read from preferences; getChatTime loads it lazily and
	 * onUserRelease resets it.
	 */
	private AtomicLong mChatTime = new AtomicLong(-1);
	
	private Handler mSyncHandler;
	private Runnable mSyncRunnable = new Runnable() {
		
		@Override
		public void run() {
			boolean needSync = false;
			synchronized (mSycnInfos) {
				needSync = mSycnInfos.size() > 0;
			}
			if(needSync){
				try{
					// Same lock as SyncRunner.onEventRun, so taking a queue snapshot and uploading
					// it cannot interleave with another sync run, such as the one pushed by
					// onActivityCreate.
					synchronized (mSyncRunner) {
						List<SyncInfo> sending;
						JSONObject json;
						synchronized (mSycnInfos) {
							// The snapshot is copied before buildSyncJson, because that call
							// deletes the DB rows and clears the queue; the copy is what can be
							// restored.
							sending = new ArrayList<SyncInfo>(mSycnInfos);
							json = buildSyncJson();
						}
						// runEvent does not throw: a failed upload comes back as an event that
						// did not succeed and holds the fail exception.
						Event sync = mEventManager.runEvent(Action_Sync, getChatTime(),json);
						// Entries are put back only when the event failed and carries an
						// exception.
						if(!sync.isSuccess() && sync.getFailException() != null){
							restoreSyncInfos(sending);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Managers registered with XApplication that supply a display name for a constant id when the
	 * server sends that chat without a name.
	 */
	public interface SyncConstantIdNameProvider extends AppBaseListener{
		public boolean accept(String chatid);
		public String getName();
	}
	
	private SyncRunner mSyncRunner = new SyncRunner();
	
	private SyncRecentChatManager(){
		mEventManager.registerEventRunner(Action_Sync, mSyncRunner);
		XApplication.addManager(this);
	}
	
	public static String getRemarkInfo(RecentChat recentChat){
		// The cast assumes any non-null extra object is a RemarkInfo; with no extra, the result is
		// an empty string.
		RemarkInfo extra = (RemarkInfo) recentChat.getExtraObj();
		return extra == null? "":extra.mInfo;
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof RecentChatActivity){
			// Pushed without params, so SyncRunner falls back to the stored chat time and an empty
			// data object.
			mEventManager.pushEvent(Action_Sync);
		}
	}
	
	@Override
	public void onUserInitial(String user, boolean reConnect) {
		{
			// A new daemon thread, just below normal priority, is made for each login;
			// onUserRelease quits its looper.
			HandlerThread handlerThread = new HandlerThread("SyncRecent");
			handlerThread.setPriority(Thread.NORM_PRIORITY - 1);
			handlerThread.setDaemon(true);
	        handlerThread.start();
	        mSyncHandler = new Handler(handlerThread.getLooper());
		}
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mSycnInfos) {
					mSycnInfos.clear();
					// One-time migration keyed by "old_sync". Below version 2 it clears stored
					// sync entries and deletes local recent chats that are not constant ids and
					// have activity type 0, then records version 2 so it does not repeat.
					long version = DBVersion.readVersionCode("old_sync");
					if(version < 2){
						XDB.getInstance().deleteAll(SyncInfo.class, true);
						DBVersion.saveVersionCode("old_sync", 2);
						// Despite its name, this list collects ids that are not constant ids; they
						// are deleted in a second loop.
						List<String> constantIds = new ArrayList<String>();
						for(RecentChat recent : RecentChatManager.getInstance().getAllRecentChat()){
							if(RecentChatManager.getInstance().isConstantId(recent.getId()) == false
									&&recent.getActivityType() == 0){
								constantIds.add(recent.getId());
							}
						}
						for(String id : constantIds){
							RecentChatManager.getInstance().deleteRecentChat(id);
						}
					}
					// Reloads entries persisted by an earlier session, then schedules their
					// upload.
					List<SyncInfo> infos = XDB.getInstance().readAll(SyncInfo.class,true);
					if(infos != null){
						mSycnInfos.addAll(infos);
					}
					requestUploadSyncInfo();
				}
			}
		});
	}

	@Override
	public void onUserRelease(String user) {
		synchronized (mSycnInfos) {
			mSycnInfos.clear();
		}
		// Quitting the looper also drops any upload still waiting in the delay.
		mSyncHandler.getLooper().quit();
		mChatTime.set(-1);
	}
	
	@Override
	public void onUpdateRecentChat(RecentChat recentChat) {
		// Type 0 is an update stamped with the chat's own time; both top-id callbacks below send
		// the same update.
		addSycnInfo(new SyncInfo(getJid(recentChat), 0,recentChat.getTime()));
	}

	@Override
	public void onDeleteRecentChat(RecentChat recentChat) {
		// Type 1 is a removal stamped with the current fixed system time, since the chat is gone.
		addSycnInfo(new SyncInfo(getJid(recentChat), 1,XApplication.getFixSystemTime()));
	}

	@Override
	public void onAddTopId(String id,RecentChat recentChat) {
		addSycnInfo(new SyncInfo(getJid(recentChat), 0,recentChat.getTime()));
	}

	@Override
	public void onRemoveTopId(String id,RecentChat recentChat) {
		addSycnInfo(new SyncInfo(getJid(recentChat), 0,recentChat.getTime()));
	}

	/**
	 * Builds the id sent to the server. Constant ids are sent unchanged. Activity types 1, 2 and 3
	 * get the user, group-chat or discussion suffix for "im.example". Any other type is sent as
	 * is. buildSyncJson strips the suffix again to look up the chat.
	 */
	protected String getJid(RecentChat recentChat){
		if(RecentChatManager.getInstance().isConstantId(recentChat.getId()))
			return recentChat.getId();
		if(recentChat.getActivityType() == 1)
			return IMKernel.addSuffixUserJid(recentChat.getId(), "im.example");
		else if(recentChat.getActivityType() == 2)
			return IMKernel.addSuffixGroupChatJid(recentChat.getId(),"im.example");
		else if(recentChat.getActivityType() == 3)
			return IMKernel.addSuffixDiscussionJid(recentChat.getId(),"im.example");
		return recentChat.getId();
	}
	
	protected void addSycnInfo(SyncInfo info){
		// Milliseconds to seconds, done on the caller's object; for example 12345678 becomes
		// 12345.
		info.time = info.time / 1000;
		synchronized (mSycnInfos) {
			if(mSycnInfos.contains(info)){
				mSycnInfos.remove(info);
			}
			mSycnInfos.add(info);
			// Persisted at once so the change survives a restart before upload; every add also
			// restarts the five-second delay.
			XDB.getInstance().updateOrInsert(info, true);
			requestUploadSyncInfo();
		}
	}
	
	/**
	 * Puts entries back in the queue and the database when their upload did not complete. A newer
	 * queued entry with the same id is kept.
	 */
	private void restoreSyncInfos(List<SyncInfo> infos){
		synchronized (mSycnInfos) {
			for(SyncInfo info : infos){
				if(mSycnInfos.contains(info) == false){
					mSycnInfos.add(info);
					XDB.getInstance().updateOrInsert(info, true);
				}
			}
		}
	}
	
	private void requestUploadSyncInfo(){
		// Removing before posting makes this a debounce: each call pushes the single pending
		// upload back to five seconds from now.
		mSyncHandler.removeCallbacks(mSyncRunnable);
		mSyncHandler.postDelayed(mSyncRunnable,5 * DateUtils.SECOND_IN_MILLIS);
	}
	
	private void doReplace(List<TopId> topIds,List<RecentChat> recentChats){
		// Shares the lock on this with buildSyncJson, so a server result cannot replace the list
		// while an upload body is being built.
		synchronized (this) {
			RecentChatManager.getInstance().removeAllTopId(false);
			for(TopId top : topIds){
				XDB.getInstance().updateOrInsert(top, true);
			}
			RecentChatManager.getInstance().replaceAll(recentChats);
		}
	}
	
	public long getChatTime(){
		// The stored preference is parsed only while the cached value is still -1; later calls
		// return the cached value.
		mChatTime.compareAndSet(-1, SystemUtils.safeParseLong(WQUserSharedPreferenceDefine.getStringValue("chattime",null)));
		return mChatTime.get();
	}
	
	public void setChatTime(long time){
		mChatTime.set(time);
		// Kept both in memory and in user preferences, as a string.
		WQUserSharedPreferenceDefine.setStringValue("chattime", String.valueOf(time));
	}
	
	/**
	 * Removals carry uid and time. Updates look up the chat by its unsuffixed id and are skipped
	 * if it no longer exists. Each entry's DB row is deleted as it is read, and the queue is
	 * cleared at the end; the result has the form {"update":[...],"remove":[...]}.
	 */
	private JSONObject buildSyncJson() throws Exception{
		synchronized (this) {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			JSONArray arrayRemove = new JSONArray();
			synchronized (mSycnInfos) {
				for(SyncInfo info : mSycnInfos){
					XDB.getInstance().delete(info.getId(), SyncInfo.class, true);
					if(info.type == 1){
						JSONObject jo = new JSONObject();
						jo.put("uid", info.getId());
						jo.put("time", info.time);
						arrayRemove.put(jo);
					}else{
						JSONObject jo = new JSONObject();
						String id = IMKernel.removeSuffix(info.getId());
						RecentChat recentChat = RecentChatManager.getInstance().getRecentChat(id);
						if(recentChat != null){
							jo.put("uid", info.getId());
							jo.put("name", recentChat.getName());
							jo.put("note", recentChat.getContent());
							jo.put("time", info.time);
							long topTime = RecentChatManager.getInstance().getTopIdTime(id);
							// 0 means the chat is not pinned. Pin time is stored in milliseconds
							// and sent in seconds.
							if(topTime != 0)
								jo.put("top_time", topTime / 1000);
								
							RemarkInfo remarkInfo = (RemarkInfo) recentChat.getExtraObj();
							if(remarkInfo != null){
								jo.put("remark", remarkInfo.mInfo);
								jo.put("remark_time", remarkInfo.mRemarkTime);
							}
							array.put(jo);
						}
					}
				}
				json.put("update", array);
				json.put("remove", arrayRemove);
				mSycnInfos.clear();
			}
			return json;
		}
	}
	
	/**
	 * Persisted through XDB; the id is the server-side jid, and time is in seconds once
	 * addSycnInfo has run.
	 */
	private static class SyncInfo extends IDObject{
		private static final long serialVersionUID = 1L;
		int type;//0 : upate ,1:remove;
		long time;
		public SyncInfo(String id,int type,long time) {
			super(id);
			this.type = type;
			this.time = time;
		}
	}
	
	private static class SyncChat extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Field names match the keys written by buildSyncJson; times are in seconds.
		 */
		long time;
		String name,note;
		long top_time;
		
		String remark;
		long remark_time;
		
		public SyncChat(JSONObject json) throws JSONException{
			super(json.getString("uid"));
			JsonParseUtils.parse(json, this);
		}
	}
	
	private class SyncRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			synchronized (mSyncRunner) {
				Object chatTimeObj = event.getParamAtIndex(0);
				
				// Param 0 is null when the event was pushed without params, as onActivityCreate
				// does; the stored chat time is used then.
				String chatTime = chatTimeObj == null? String.valueOf(getChatTime()) : chatTimeObj.toString();
				JSONObject json = (JSONObject) event.getParamAtIndex(1);
				RequestParams params = new RequestParams();
				params.add("chat_time", chatTime);
				if(json == null){
					params.add("data", new JSONObject().toString());
				}else{
					params.add("data", json.toString());
				}
				
				JSONObject jo = doPost(event, Action_Sync, params);
				// Read back from the request params after doPost; unless IMKernel.isLocalUser
				// accepts it, the response is ignored and nothing is stored.
				String user = params.getUrlParams("user");
				if(IMKernel.isLocalUser(user) == false){
					return;
				}
				
				// Saved before the list is parsed, so the next request sends the server's newest
				// chat_time.
				long time = jo.getLong("chat_time");
				setChatTime(time);
				List<SyncChat> syncChats = JsonParseUtils.parseArrays(jo, "list", SyncChat.class);
				if(syncChats.size() > 0){
					List<RecentChat> recentChats = new ArrayList<RecentChat>();
					List<TopId> topIds = new ArrayList<TopId>();
					for(SyncChat syncChat : syncChats){
						String id = syncChat.getId();
						if(TextUtils.isEmpty(id))
							continue;
						// The admin id is dropped when the server gives it no name.
						if("admin@im.example".equals(id)
								&& TextUtils.isEmpty(syncChat.name)){
							continue;
						}
						RecentChat recentChat = new RecentChat(IMKernel.removeSuffix(id));
						recentChat.setName(syncChat.name);
						recentChat.setContent(syncChat.note);
						// Server seconds become local milliseconds, for example 12345 becomes
						// 12345000.
						recentChat.setTime(syncChat.time * 1000);
						
						// Ids are classified by flag. Group ids get type 2 and discussion ids type
						// 3, with a missing name filled from the roster. Constant ids keep their
						// type, and the last provider that accepts the id sets the name. Any other
						// id must be a user jid in the "im.example" domain to get type 1.
						if(id.contains(IMSystem.GROUP_FLAG)){
							recentChat.setActivityType(2);
							if(TextUtils.isEmpty(recentChat.getName())){
								IMGroup group = RosterServicePlugin.getInterface().getGroup(recentChat.getId());
								if(group != null){
									recentChat.setName(group.getName());
								}
							}
						}else if(id.contains(IMSystem.DISCUSSION_FLAG)){
							recentChat.setActivityType(3);
							if(TextUtils.isEmpty(recentChat.getName())){
								IMContact imcontact = RosterServicePlugin.getInterface().getContact(recentChat.getId());
								if(imcontact != null){
									recentChat.setName(imcontact.getName());
								}
							}
						}else if(RecentChatManager.getInstance().isConstantId(recentChat.getId())){
							if(TextUtils.isEmpty(recentChat.getName())){
								Collection<SyncConstantIdNameProvider> providers = XApplication.getManagers(SyncConstantIdNameProvider.class);
								for(SyncConstantIdNameProvider provider : providers){
									if(provider.accept(recentChat.getId())){
										recentChat.setName(provider.getName());
									}
								}
							}
						}else{
							String jid = IMKernel.addSuffixUserJid(recentChat.getId(), "im.example");
							if(id.equals(jid)){
								recentChat.setActivityType(1);
							}else{
								continue;//过滤,不显示其它域的用户
							}
						}
						
						if(TextUtils.isEmpty(syncChat.remark) == false){
							RemarkInfo remarkInfo = new RemarkInfo();
							remarkInfo.mInfo = syncChat.remark;
							remarkInfo.mRemarkTime = syncChat.remark_time;
							recentChat.setExtraObj(remarkInfo);
						}
						
						recentChats.add(recentChat);
						
						if(syncChat.top_time != 0){
							// Pin time goes from seconds to milliseconds, matching what
							// getTopIdTime returned on upload.
							topIds.add(new TopId(recentChat.getId(), syncChat.top_time * 1000));
						}
					}
					Collections.sort(topIds, new Comparator<TopId>() {
						
						@Override
						public int compare(TopId t1, TopId t2) {
							// Sorts descending, so the most recently pinned comes first: times
							// 300, 100, 200 become 300, 200, 100.
							return t1.getTime() < t2.getTime() ? 1 : (t1.getTime() == t2.getTime() ? 0 : -1);
						}
					});
					
					// Checked again just before local data is replaced.
					if(IMKernel.isLocalUser(user) == false){
						return;
					}
					doReplace(topIds, recentChats);
					
					event.addReturnParam(recentChats);
				}
				// Success is set even when the list is empty; in that case local chats are left
				// untouched.
				event.setSuccess(true);
			}
		}
	}
}
