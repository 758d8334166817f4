package com.garbenor.im;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.db.XDB;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;

import org.jivesoftware.smack.proxy.ProxyInfo;

import java.util.List;

/**
 * The chat kernel: keeps the login (user id and password) that lets the app start without a new
 * login, initialises the user's modules (every UserInitialListener) and starts the IM service
 * (the manifest's IMSystem). Logging out (UserReleaseListener) drops the kept login and stops it.
 */
public class IMKernel implements UserReleaseListener{
	
	private static final String KEY_User	= "im_user";
	private static final String KEY_Pwd		= "pwd";
	
	private static IMKernel instance;
	
	public static synchronized IMKernel getInstance(){
		if(instance == null){
			instance = new IMKernel();
		}
		return instance;
	}
	
	private volatile String		mUserId;
	private volatile boolean	mUserInitial;
	private ProxyInfo			mProxyInfo;
	
	private IMKernel(){
		XApplication.addManager(this);
		XDB.getInstance();
		RecentChatManager.getInstance();
		MessageNotifyManager.getInstance();
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(EventCode.DB_SaveMessage, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				XMessage m = (XMessage) event.getParamAtIndex(0);
				XDB.getInstance().updateOrInsert(ChatActivity.getMessageTable(m.getOtherSideId()), m, true);
				event.setSuccess(true);
			}
		});
		em.registerEventRunner(EventCode.DB_SaveAllMessage, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				List<XMessage> list = event.getParamAtIndex(1);
				String table = ChatActivity.getMessageTable((String) event.getParamAtIndex(0));
				for(XMessage m : list){
					XDB.getInstance().updateOrInsert(table, m, true);
				}
				event.setSuccess(true);
			}
		});
		em.registerEventRunner(EventCode.DB_DeleteMessage, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				XDB.getInstance().deleteAll(ChatActivity.getMessageTable((String) event.getParamAtIndex(0)), true);
				event.setSuccess(true);
			}
		});
	}
	
	/**
	 * True while a login is kept. The first time, the kept user's modules are initialised and the
	 * IM service is started, as after a login.
	 */
	public static boolean canLogin(){
		return canLogin(new String[2]);
	}
	
	/**
	 * Fills ids with the kept user id (0) and password (1).
	 */
	public static boolean canLogin(String[] ids){
		String user = SharedPreferenceDefine.getStringValue(KEY_User, null);
		String pwd = SharedPreferenceDefine.getStringValue(KEY_Pwd, null);
		if(TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)){
			return false;
		}
		ids[0] = user;
		ids[1] = pwd;
		IMKernel kernel = getInstance();
		if(!kernel.isUserInitial()){
			kernel.initialUserModule(user, true);
			kernel.requestStartIM();
		}
		return true;
	}
	
	/**
	 * Keeps the login and starts the IM service, which logs in to the chat server with it.
	 */
	public static void login(String user,String pwd){
		SharedPreferenceDefine.setStringValue(KEY_User, user);
		SharedPreferenceDefine.setStringValue(KEY_Pwd, pwd);
		getInstance().initialUserModule(user, true);
		getInstance().requestStartIM();
	}
	
	public static String getLocalUser(){
		return getInstance().mUserId;
	}
	
	public static boolean isLocalUser(String user){
		return user != null && user.equals(getLocalUser());
	}
	
	public String getUserId(){
		return mUserId;
	}
	
	public boolean isUserInitial(){
		return mUserInitial;
	}
	
	public void initialUserModule(String user){
		initialUserModule(user, true);
	}
	
	/**
	 * Once per user: tells every UserInitialListener (the user's database, sync ...).
	 */
	public synchronized void initialUserModule(String user,boolean hasLogined){
		if(mUserInitial && TextUtils.equals(user, mUserId)){
			return;
		}
		mUserId = user;
		mUserInitial = true;
		for(UserInitialListener l : XApplication.getManagers(UserInitialListener.class)){
			l.onUserInitial(user, hasLogined);
		}
	}
	
	@Override
	public void onUserRelease(String user) {
		SharedPreferenceDefine.setStringValue(KEY_Pwd, null);
		mUserInitial = false;
		mUserId = null;
		Context context = XApplication.getApplication();
		ComponentName cn = findIMService(context);
		if(cn != null){
			context.stopService(new Intent().setComponent(cn));
		}
	}
	
	public void setProxyInfo(ProxyInfo info){
		mProxyInfo = info;
	}
	
	public ProxyInfo getProxyInfo(){
		return mProxyInfo;
	}
	
	/**
	 * Starts the manifest's IM service (the one that extends IMSystem).
	 */
	public void requestStartIM(){
		Context context = XApplication.getApplication();
		ComponentName cn = findIMService(context);
		if(cn != null){
			try{
				context.startService(new Intent().setComponent(cn));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private static ComponentName findIMService(Context context){
		try{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if(pi.services != null){
				for(ServiceInfo si : pi.services){
					try{
						if(IMSystem.class.isAssignableFrom(Class.forName(si.name))){
							return new ComponentName(context.getPackageName(), si.name);
						}
					}catch(ClassNotFoundException e){
					}
				}
			}
		}catch(Exception e){
		}
		return null;
	}
	
	/**
	 * True when none of the app's processes is in the foreground.
	 */
	public static boolean isInBackground(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
		if(infos != null){
			for(ActivityManager.RunningAppProcessInfo info : infos){
				if(info.processName.startsWith(context.getPackageName())){
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
	
	/**
	 * "103@im.example/res" gives "103".
	 */
	public static String removeSuffix(String jid){
		if(jid == null){
			return null;
		}
		int index = jid.indexOf('@');
		if(index < 0){
			index = jid.indexOf('/');
		}
		return index < 0 ? jid : jid.substring(0, index);
	}
	
	public static String addSuffixUserJid(String id,String domain){
		return id + "@" + domain;
	}
	
	public static String addSuffixGroupChatJid(String id,String domain){
		return id + IMSystem.GROUP_FLAG + domain;
	}
	
	public static String addSuffixDiscussionJid(String id,String domain){
		return id + IMSystem.DISCUSSION_FLAG + domain;
	}
}
