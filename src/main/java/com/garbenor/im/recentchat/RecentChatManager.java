package com.garbenor.im.recentchat;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's recent chats (kept in the user's database) and the ones put on top. Each message
 * handled (HandleRecentChat) updates the row of its other side; changes are told to the
 * RecentChatObserver / TopIdObserver managers and through UnreadMessageCountChanged.
 */
public class RecentChatManager implements UserInitialListener,UserReleaseListener{
	
	private static final RecentChatManager instance = new RecentChatManager();
	
	public static RecentChatManager getInstance(){
		return instance;
	}
	
	public interface RecentChatObserver{
		public void onUpdateRecentChat(RecentChat recentChat);
		
		public void onDeleteRecentChat(RecentChat recentChat);
	}
	
	public interface TopIdObserver{
		public void onAddTopId(String id,RecentChat recentChat);
		
		public void onRemoveTopId(String id,RecentChat recentChat);
	}
	
	/**
	 * A chat put on top, and when.
	 */
	public static class TopId extends IDObject{
		private static final long serialVersionUID = 1L;
		
		private long mTime;
		
		public TopId(String id,long time){
			super(id);
			mTime = time;
		}
		
		public long getTime(){
			return mTime;
		}
	}
	
	private final Map<String, RecentChat>	mRecentChats = new LinkedHashMap<String, RecentChat>();
	private final Map<String, TopId>		mTopIds = new HashMap<String, TopId>();
	private final Set<String>				mConstantIds = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, DefaultRecentChatCreator> mDefaultCreators = new HashMap<String, DefaultRecentChatCreator>();
	private boolean mLoaded;
	
	private RecentChatManager(){
		XApplication.addManager(this);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HandleRecentChat, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				XMessage message = (XMessage) event.getParamAtIndex(0);
				event.addReturnParam(handleMessage(message));
				event.setSuccess(true);
			}
		});
	}
	
	@Override
	public void onUserInitial(String userId, boolean hasLogined) {
		synchronized (mRecentChats) {
			mLoaded = false;
		}
	}
	
	@Override
	public void onUserRelease(String userId) {
		synchronized (mRecentChats) {
			mRecentChats.clear();
			mTopIds.clear();
			mLoaded = false;
		}
	}
	
	private void checkLoad(){
		synchronized (mRecentChats) {
			if(mLoaded){
				return;
			}
			mLoaded = true;
			mRecentChats.clear();
			mTopIds.clear();
			List<RecentChat> chats = XDB.getInstance().readAll(RecentChat.class, true);
			if(chats != null){
				for(RecentChat rc : chats){
					mRecentChats.put(rc.getId(), rc);
				}
			}
			List<TopId> tops = XDB.getInstance().readAll(TopId.class, true);
			if(tops != null){
				for(TopId t : tops){
					mTopIds.put(t.getId(), t);
				}
			}
			for(Map.Entry<String, DefaultRecentChatCreator> e : mDefaultCreators.entrySet()){
				if(!mRecentChats.containsKey(e.getKey())){
					RecentChat rc = e.getValue().createDefaultRecentChat(e.getKey());
					if(rc != null){
						mRecentChats.put(rc.getId(), rc);
						XDB.getInstance().updateOrInsert(rc, true);
					}
				}
			}
		}
	}
	
	/**
	 * Loads the chats in the background and then tells the listeners of UnreadMessageCountChanged.
	 */
	public void asyncLoadDataNotify(){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				checkLoad();
				notifyChanged();
			}
		});
	}
	
	private void notifyChanged(){
		AndroidEventManager.getInstance().pushEvent(EventCode.UnreadMessageCountChanged);
	}
	
	public void registerConstantId(String id){
		mConstantIds.add(id);
	}
	
	public boolean isConstantId(String id){
		return mConstantIds.contains(id);
	}
	
	public void registerDefaultLoadRecentChat(String id,DefaultRecentChatCreator creator){
		synchronized (mRecentChats) {
			mDefaultCreators.put(id, creator);
			mLoaded = false;
		}
	}
	
	/**
	 * Top chats first (last topped first), then the others, newest first.
	 */
	public List<RecentChat> getAllRecentChat(){
		checkLoad();
		List<RecentChat> list;
		synchronized (mRecentChats) {
			list = new ArrayList<RecentChat>(mRecentChats.values());
		}
		Collections.sort(list, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat r1, RecentChat r2) {
				long t1 = getTopIdTime(r1.getId());
				long t2 = getTopIdTime(r2.getId());
				if(t1 != t2){
					return t1 < t2 ? 1 : -1;
				}
				return r1.getTime() == r2.getTime() ? 0 : (r1.getTime() < r2.getTime() ? 1 : -1);
			}
		});
		return list;
	}
	
	public RecentChat getRecentChat(String id){
		checkLoad();
		synchronized (mRecentChats) {
			return mRecentChats.get(id);
		}
	}
	
	public int getUnreadMessageTotalCount(){
		checkLoad();
		int count = 0;
		synchronized (mRecentChats) {
			for(RecentChat rc : mRecentChats.values()){
				count += rc.getUnreadCount();
			}
		}
		return count;
	}
	
	public void clearUnreadMessageCount(String id){
		RecentChat rc = getRecentChat(id);
		if(rc != null && rc.getUnreadCount() > 0){
			rc.setUnreadCount(0);
			XDB.getInstance().updateOrInsert(rc, true);
			notifyChanged();
		}
	}
	
	/**
	 * The row of the message's other side takes its name, content and time; a message from the
	 * other side that isn't read counts as unread.
	 */
	protected RecentChat handleMessage(XMessage message){
		checkLoad();
		String id = message.getOtherSideId();
		if(TextUtils.isEmpty(id)){
			return null;
		}
		RecentChat rc;
		synchronized (mRecentChats) {
			rc = mRecentChats.get(id);
			if(rc == null){
				rc = new RecentChat(id);
				mRecentChats.put(id, rc);
			}
			String name = message.getOtherSideName();
			if(!TextUtils.isEmpty(name)){
				rc.setName(name);
			}
			rc.setContent(XMessageRecentChatProvider.getContent(message));
			rc.setTime(message.getSendTime());
			int fromType = message.getFromType();
			if(!isConstantId(id) && fromType >= ActivityType.SingleChat && fromType <= ActivityType.Discussion){
				rc.setActivityType(fromType);
			}
			if(!message.isFromSelf() && !message.isReaded()){
				rc.setUnreadCount(rc.getUnreadCount() + 1);
			}
			XDB.getInstance().updateOrInsert(rc, true);
		}
		for(RecentChatObserver o : XApplication.getManagers(RecentChatObserver.class)){
			o.onUpdateRecentChat(rc);
		}
		XMessageRecentChatProvider.notifyIfNeed(message);
		notifyChanged();
		return rc;
	}
	
	public void deleteRecentChat(String id){
		checkLoad();
		RecentChat rc;
		synchronized (mRecentChats) {
			rc = mRecentChats.remove(id);
			XDB.getInstance().delete(id, RecentChat.class, true);
		}
		if(rc != null){
			for(RecentChatObserver o : XApplication.getManagers(RecentChatObserver.class)){
				o.onDeleteRecentChat(rc);
			}
		}
		notifyChanged();
	}
	
	public void editRecentChat(String id,RecentChatEditCallback callback){
		RecentChat rc = getRecentChat(id);
		if(rc != null && callback.onEditRecentChat(rc)){
			XDB.getInstance().updateOrInsert(rc, true);
			for(RecentChatObserver o : XApplication.getManagers(RecentChatObserver.class)){
				o.onUpdateRecentChat(rc);
			}
			notifyChanged();
		}
	}
	
	/**
	 * The server's list replaces the local one; a default creator's row stays when the list lacks it
	 * (it is made on the phone). The top ids are read again from the database.
	 */
	public void replaceAll(List<RecentChat> recentChats){
		synchronized (mRecentChats) {
			Map<String, RecentChat> old = new HashMap<String, RecentChat>(mRecentChats);
			mRecentChats.clear();
			XDB.getInstance().deleteAll(RecentChat.class, true);
			for(RecentChat rc : recentChats){
				RecentChat o = old.get(rc.getId());
				if(o != null){
					rc.setUnreadCount(o.getUnreadCount());
				}
				mRecentChats.put(rc.getId(), rc);
			}
			XDB.getInstance().updateOrInsert(recentChats, true);
			for(String id : mDefaultCreators.keySet()){
				if(old.containsKey(id) && !mRecentChats.containsKey(id)){
					mRecentChats.put(id, old.get(id));
					XDB.getInstance().updateOrInsert(old.get(id), true);
				}
			}
			mTopIds.clear();
			List<TopId> tops = XDB.getInstance().readAll(TopId.class, true);
			if(tops != null){
				for(TopId t : tops){
					mTopIds.put(t.getId(), t);
				}
			}
		}
		notifyChanged();
	}
	
	public boolean isTopId(String id){
		checkLoad();
		synchronized (mRecentChats) {
			return mTopIds.containsKey(id);
		}
	}
	
	/**
	 * 0 when the chat isn't on top.
	 */
	public long getTopIdTime(String id){
		synchronized (mRecentChats) {
			TopId t = mTopIds.get(id);
			return t == null ? 0 : t.getTime();
		}
	}
	
	public void addTopId(String id){
		checkLoad();
		TopId t = new TopId(id, XApplication.getFixSystemTime());
		synchronized (mRecentChats) {
			mTopIds.put(id, t);
			XDB.getInstance().updateOrInsert(t, true);
		}
		RecentChat rc = getRecentChat(id);
		for(TopIdObserver o : XApplication.getManagers(TopIdObserver.class)){
			o.onAddTopId(id, rc);
		}
		notifyChanged();
	}
	
	public void removeTopId(String id){
		synchronized (mRecentChats) {
			mTopIds.remove(id);
			XDB.getInstance().delete(id, TopId.class, true);
		}
		RecentChat rc = getRecentChat(id);
		for(TopIdObserver o : XApplication.getManagers(TopIdObserver.class)){
			o.onRemoveTopId(id, rc);
		}
		notifyChanged();
	}
	
	/**
	 * notify false drops them without telling the observers.
	 */
	public void removeAllTopId(boolean notify){
		List<String> ids;
		synchronized (mRecentChats) {
			ids = new ArrayList<String>(mTopIds.keySet());
			mTopIds.clear();
			XDB.getInstance().deleteAll(TopId.class, true);
		}
		if(notify){
			for(String id : ids){
				RecentChat rc = getRecentChat(id);
				for(TopIdObserver o : XApplication.getManagers(TopIdObserver.class)){
					o.onRemoveTopId(id, rc);
				}
			}
			notifyChanged();
		}
	}
}
